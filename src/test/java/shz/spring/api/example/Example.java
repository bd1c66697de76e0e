/*
 * Runs the whole flow once. consumerDto hands each controller handler's method, path and
 * permission to a callback, which prints them and puts them into an ApiInfo. Sample requests are
 * then looked up, and the free permission values from 100 to 107 are printed. The two nested
 * controllers are the handlers the tests expect consumerDto to find.
 */
package shz.spring.api.example;

import java.util.Arrays;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

import shz.spring.api.ApiInfo;
import shz.spring.api.Permission;

/**
 * 示例:由控制器的处理方法填充ApiInfo,按请求查权限,并列出可用权限
 */
public class Example {

    /**
     * Going by the tests' expected values, this class value is added to each handler's own, so get
     * yields 101 and create yields 104.
     */
    @RestController
    @RequestMapping("/users")
    @Permission(100)
    public static class UserController {

        @GetMapping("/{id}")
        @Permission(1)
        public String get(@PathVariable long id) {
            return "user " + id;
        }

        @GetMapping("/me")
        @Permission(2)
        public String me() {
            return "me";
        }

        @RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
        @Permission(3)
        public void delete(@PathVariable long id) {
        }

        /**
         * With no path of its own, this handler takes the class path, giving "POST /users".
         */
        @PostMapping
        @Permission(4)
        public void create() {
        }
    }

    @Controller
    public static class HomeController {

        /**
         * With no method, path or permission given, the tests expect GET, "/" and 0 for this
         * handler.
         */
        @RequestMapping
        public String index() {
            return "index";
        }

        /**
         * The named path variables are expected to come out as "/orders/{}/items/{}", with
         * permission 106.
         */
        @PutMapping(path = "/orders/{orderId}/items/{itemId}")
        @Permission(106)
        public void putItem(@PathVariable long orderId, @PathVariable long itemId) {
        }
    }

    public static void main(String[] args) {
        ApiInfo<Integer> apiInfo = ApiInfo.of();
        ApiInfo.consumerDto((dto, method) -> {
            System.out.println("handler " + method.getName() + ": " + dto.method + " " + dto.path + " permission " + dto.permission);
            apiInfo.put(dto.method, dto.path, dto.permission);
        });
        // Going by the expected handler list, the first six requests give 101, 102, 103, 104, 106
        // and 0, while "/orders" and PATCH match no handler.
        String[][] requests = {{"GET", "/users/42"}, {"GET", "/users/me"}, {"DELETE", "/users/7"}, {"POST", "/users"},
                {"PUT", "/orders/1/items/2"}, {"GET", "/"}, {"GET", "/orders"}, {"PATCH", "/users/42"}};
        for (String[] request : requests)
            System.out.println(request[0] + " " + request[1] + " -> " + apiInfo.get(request[0], request[1]));
        // Prints [100, 105, 107], the same array the test expects.
        System.out.println("free permissions 100..107: " + Arrays.toString(ApiInfo.availablePermissions(100, 107)));
    }
}
