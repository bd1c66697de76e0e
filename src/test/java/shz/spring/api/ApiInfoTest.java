/*
 * Checks ApiInfo through its public calls: matching requests against method and path patterns with
 * put and get, reading the handlers of the Example controllers with consumerDto, listing free
 * values with availablePermissions, and rejecting bad @Permission use. The rejection test compiles
 * a small controller at run time. It exposes that controller only through the thread's context
 * class loader, which it restores afterwards so later scans don't see it.
 */
package shz.spring.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import shz.core.PRException;

class ApiInfoTest {

    @Test
    void getFindsDataOfMatchingPattern() {
        ApiInfo<Integer> apiInfo = ApiInfo.of();
        apiInfo.put("GET", "/users/{}", 1);
        apiInfo.put("GET", "/users/me", 2);
        apiInfo.put("GET", "/a/b/c", 3);
        apiInfo.put("GET", "/a/{}", 4);
        apiInfo.put("POST", "/", 5);
        // Neither the leading nor the trailing slash is required: "users/42/" is expected to match
        // "/users/{}".
        assertEquals(1, apiInfo.get("GET", "users/42/"));
        // Both "/users/{}" and "/users/me" fit this path, and the literal pattern is expected to
        // win, giving 2.
        assertEquals(2, apiInfo.get("GET", "/users/me"));
        assertEquals(3, apiInfo.get("GET", "/a/b/c"));
        assertEquals(4, apiInfo.get("GET", "/a/x"));
        // "/a/b" has fewer segments than "/a/b/c", so only the "/a/{}" pattern fits it.
        assertEquals(4, apiInfo.get("GET", "/a/b"));
        assertEquals(5, apiInfo.get("POST", "/"));
        // A path registered only under GET gives null for PUT.
        assertNull(apiInfo.get("PUT", "/users/42"));
        assertNull(apiInfo.get("GET", "/orders"));
    }

    @Test
    void consumerDtoReadsEveryHandlerOfTheExample() {
        Set<String> handlers = new HashSet<>();
        ApiInfo.consumerDto((dto, method) -> handlers.add(dto.method + " " + dto.path + " " + dto.permission));
        // The expected values add the class-level @Permission(100) to each UserController
        // handler's own value (100 + 1 = 101). A handler without the annotation gets 0, and named
        // path variables such as {orderId} become {}.
        assertEquals(Set.of("GET /users/{} 101", "GET /users/me 102", "DELETE /users/{} 103", "POST /users 104",
                "GET / 0", "PUT /orders/{}/items/{} 106"), handlers);
    }

    @Test
    void availablePermissionsSkipsTakenValues() {
        // The taken values 101 to 104 and 106 are skipped, and both ends of 100..107 count, so
        // 100, 105 and 107 remain.
        assertArrayEquals(new int[]{100, 105, 107}, ApiInfo.availablePermissions(100, 107));
    }

    @Test
    void availablePermissionsRejectsBadRange() {
        // A lower bound of 0 is rejected, and so is a range whose two bounds are equal.
        assertThrows(IllegalArgumentException.class, () -> ApiInfo.availablePermissions(0, 5));
        assertThrows(IllegalArgumentException.class, () -> ApiInfo.availablePermissions(5, 5));
    }

    @Test
    void consumerDtoRejectsBrokenPermissions(@TempDir Path dir) throws Exception {
        // Each case breaks one rule: a negative class-level value, a zero handler value, and the
        // same value 7 on two handlers.
        assertRejected(dir, "Negative", "@Permission(-1) public class Negative { @GetMapping(\"/n\") public void n() {} }");
        assertRejected(dir, "Zero", "public class Zero { @GetMapping(\"/z\") @Permission(0) public void z() {} }");
        assertRejected(dir, "Twice", "public class Twice { @GetMapping(\"/a\") @Permission(7) public void a() {}"
                + " @GetMapping(\"/b\") @Permission(7) public void b() {} }");
    }

    /**
     * 将违规控制器编译到单独目录,仅在本次扫描中可见
     */
    private static void assertRejected(Path dir, String name, String body) throws Exception {
        // A separate folder per case keeps each compiled class apart, so one loader sees only one
        // broken controller.
        Path root = Files.createDirectories(dir.resolve(name));
        Path source = Files.writeString(root.resolve(name + ".java"), "import org.springframework.web.bind.annotation.*;"
                + " import shz.spring.api.Permission; @RestController " + body);
        // A result of 0 means the compile succeeded; with no output option, javac writes the class
        // file next to the source, in root.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.toString()));
        Thread thread = Thread.currentThread();
        ClassLoader parent = thread.getContextClassLoader();
        // The new loader has the previous one as its parent, so the scan still sees the test
        // classes as well as the freshly compiled one.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{root.toUri().toURL()}, parent)) {
            thread.setContextClassLoader(loader);
            PRException e = assertThrows(PRException.class, () -> ApiInfo.consumerDto((dto, method) -> {
            }));
            // The message must name the broken class; passing it as the second argument shows the
            // actual message when the check fails.
            assertTrue(e.getMessage().contains(name), e.getMessage());
        } finally {
            // Restoring in finally keeps the broken controller out of later tests, even when an
            // assertion above fails.
            thread.setContextClassLoader(parent);
        }
    }
}
