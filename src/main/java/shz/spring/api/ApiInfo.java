/*
 * Builds a lookup tree that maps an HTTP method and a URL path to stored data, and scans
 * controller classes to report each mapped handler method with its resolved path, HTTP method and
 * permission. The root node keys its children by HTTP method. Below that, each path segment is
 * either a literal key in childes or the single wildcard child used for "{}" segments. put builds
 * that chain and get walks it, preferring literals and falling back to the wildcard. consumerDto
 * rewrites path variables to the same "{}" form, and availablePermissions lists unused permission
 * numbers in a range.
 */
package shz.spring.api;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import shz.core.AccessibleHelp;
import shz.core.FileHelp;
import shz.core.NullHelp;
import shz.core.PRException;
import shz.core.RegexHelp;
import shz.core.msg.ServerFailureMsg;
import shz.core.queue.a.IArrayQueue;
import shz.core.tuple.Tuple3;

/**
 * api信息
 */
public final class ApiInfo<T> {

    /**
     * Value for the path that ends at this node; null here makes get treat the node as a miss.
     */
    private T data;
    /**
     * The one child for a "{}" segment, shared by every variable at this position.
     */
    private ApiInfo<T> child;
    /**
     * Literal segment children, created lazily below the root; on the root the keys are HTTP
     * method names.
     */
    private Map<String, ApiInfo<T>> childes;

    private ApiInfo() {
    }

    /**
     * 构建
     *
     * @param <T> 数据类型
     * @return apiInfo
     */
    public static <T> ApiInfo<T> of() {
        ApiInfo<T> apiInfo = new ApiInfo<>();
        apiInfo.childes = new HashMap<>();
        return apiInfo;
    }

    /**
     * 放入数据
     *
     * @param method 方法名
     * @param path   路径
     * @param data   数据
     */
    public final void put(String method, String path, T data) {
        // Each HTTP method gets its own subtree, so the same path under GET and POST holds
        // separate data.
        ApiInfo<T> apiInfo = childes.computeIfAbsent(method, k -> new ApiInfo<>());
        // For example "/user/{}/info" becomes ["user", "{}", "info"]; "/" stays "/" and splits to
        // an empty array, so its data lands on the method node itself.
        String[] array = format(path).split("/");
        for (int i = 0; i < array.length; i++) {
            String key = array[i];
            // Only the exact segment "{}" is a wildcard; "{id}" would be stored as a literal key.
            if (key.length() == 2 && key.charAt(0) == '{' && key.charAt(1) == '}') {//空即{}
                if (apiInfo.child == null)
                    apiInfo.child = new ApiInfo<>();
                apiInfo = apiInfo.child;
            } else {//非空
                if (apiInfo.childes == null)
                    apiInfo.childes = new HashMap<>();
                apiInfo = apiInfo.childes.computeIfAbsent(key, k -> new ApiInfo<>());
            }
        }
        // A repeated put for the same method and path overwrites the earlier data.
        apiInfo.data = data;
    }

    /**
     * Strips at most one leading and one trailing slash; a one-character path such as "/" is
     * returned unchanged.
     */
    private String format(String path) {
        if (path.length() == 1) return path;
        if (path.charAt(0) == '/') path = path.substring(1);
        if (path.length() == 1) return path;
        if (path.charAt(path.length() - 1) == '/') path = path.substring(0, path.length() - 1);
        return path;
    }

    /**
     * 获取数据
     *
     * @param method 方法名
     * @param path   路径
     * @return 数据
     */
    public final T get(String method, String path) {
        ApiInfo<T> apiInfo = childes.get(method);
        if (apiInfo == null) return null;
        String[] array = format(path).split("/");
        return apiInfo.get(array, 0);
    }

    private T get(String[] array, int i) {
        // All segments consumed, so this node's data is the answer, possibly null.
        if (i == array.length) return data;
        ApiInfo<T> literal = childes == null ? null : childes.get(array[i]);
        T found = literal == null ? null : literal.get(array, i + 1);
        // Falls back to the wildcard only when the literal branch yields null: with "/user/me" and
        // "/user/{}" stored, "/user/me" returns the literal entry and "/user/5" the wildcard one.
        return found != null || child == null ? found : child.get(array, i + 1);
    }

    /**
     * 遍历ApiInfoDto
     *
     * @param consumer biConsumer
     */
    public static void consumerDto(BiConsumer<ApiInfoDto, Method> consumer) {
        // Shared by every scanned controller, so combined permission values must be unique across
        // all classes, not just within one.
        Set<Integer> permissions = new HashSet<>();
        AccessibleHelp.consumerClasses(c -> {
            if (!c.isAnnotationPresent(RestController.class) && !c.isAnnotationPresent(Controller.class)) return null;
            ApiInfoDto cDto = apiInfoDto(c.getAnnotation(RequestMapping.class), a -> Tuple3.apply(a.path(), a.value(), null));
            String basePath = cDto == null ? "" : cDto.path;
            Permission cPermission = c.getAnnotation(Permission.class);
            int cPer = cPermission == null ? 0 : cPermission.value();
            // A class value of 0 is allowed and adds no offset.
            if (cPer < 0) throw PRException.of(ServerFailureMsg.fail("类:%s,权限注解值<0,若不加权限请移除注解", c.getTypeName()));
            AccessibleHelp.methods(c, m -> {
                // Annotations are tried in this order and the first present one wins; a
                // RequestMapping without methods counts as GET, and with several only the first is
                // kept.
                ApiInfoDto dto = apiInfoDto(m.getAnnotation(RequestMapping.class), a -> Tuple3.apply(a.path(), a.value(), a.method().length == 0 ? "GET" : a.method()[0].name()));
                if (dto == null) dto = apiInfoDto(m.getAnnotation(GetMapping.class), a -> Tuple3.apply(a.path(), a.value(), "GET"));
                if (dto == null) dto = apiInfoDto(m.getAnnotation(PostMapping.class), a -> Tuple3.apply(a.path(), a.value(), "POST"));
                if (dto == null) dto = apiInfoDto(m.getAnnotation(PutMapping.class), a -> Tuple3.apply(a.path(), a.value(), "PUT"));
                if (dto == null) dto = apiInfoDto(m.getAnnotation(PatchMapping.class), a -> Tuple3.apply(a.path(), a.value(), "PATCH"));
                if (dto == null) dto = apiInfoDto(m.getAnnotation(DeleteMapping.class), a -> Tuple3.apply(a.path(), a.value(), "DELETE"));
                if (dto == null) return false;
                dto.path = FileHelp.jointPath(basePath, dto.path);
                // A blank joined path becomes "/"; otherwise variables like "{id}" collapse to
                // "{}" so they match put's wildcard, e.g. "/user/{id}" becomes "/user/{}".
                if (NullHelp.isBlank(dto.path)) dto.path = "/";
                else dto.path = RegexHelp.replace(dto.path, "\\{[^}]+\\}", matcher -> "{}");
                int per;
                Permission permission = m.getAnnotation(Permission.class);
                if (permission != null) {
                    if (permission.value() <= 0)
                        throw PRException.of(ServerFailureMsg.fail("类:%s,方法:%s,权限注解值<=0,若不加权限请移除注解", c.getTypeName(), m.getName()));
                    // The method value is an offset on the class value: class 100 with method 3
                    // gives 103, and any later method summing to 103 throws.
                    per = cPer + permission.value();
                    if (permissions.contains(per))
                        throw PRException.of(ServerFailureMsg.fail("类:%s,方法:%s,权限注解值已经存在", c.getTypeName(), m.getName()));
                    permissions.add(per);
                } else per = 0;
                // Methods without Permission get 0, which is not checked for duplicates.
                dto.permission = per;
                consumer.accept(dto, m);
                return false;
            }, 0);
            return null;
        }, 0);
    }

    private static <A extends Annotation> ApiInfoDto apiInfoDto(A a, Function<A, Tuple3<String[], String[], String>> func) {
        if (a == null) return null;
        Tuple3<String[], String[], String> tuple3 = func.apply(a);
        ApiInfoDto dto = new ApiInfoDto();
        dto.method = tuple3._3;
        // Only the first path entry is used, then the first value entry, then an empty path.
        dto.path = tuple3._1.length != 0 ? tuple3._1[0] : (tuple3._2.length != 0 ? tuple3._2[0] : "");
        return dto;
    }

    /**
     * 获取可用权限
     *
     * @param min 权限最小值
     * @param max 权限最大值
     * @return 可用权限
     */
    public static int[] availablePermissions(int min, int max) {
        NullHelp.requireNon(min <= 0 || max <= min);
        Set<Integer> permissions = new HashSet<>();
        // Unlike consumerDto, this pass checks neither signs nor duplicates; it only collects the
        // sums in use.
        AccessibleHelp.consumerClasses(c -> {
            if (!c.isAnnotationPresent(RestController.class) && !c.isAnnotationPresent(Controller.class)) return null;
            Permission cPermission = c.getAnnotation(Permission.class);
            int cPer = cPermission == null ? 0 : cPermission.value();
            AccessibleHelp.methods(c, m -> {
                Permission permission = m.getAnnotation(Permission.class);
                if (permission != null)
                    permissions.add(cPer + permission.value());
                return false;
            }, 0);
            return null;
        }, 0);
        IArrayQueue available = IArrayQueue.of();
        // Both ends are inclusive: min 1 and max 5 with 2 and 4 taken yields [1, 3, 5].
        for (; min <= max; min++) {
            if (!permissions.contains(min))
                available.offer(min);
        }
        return available.toArray();
    }


}
