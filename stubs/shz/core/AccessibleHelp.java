// Stand-in for shz-core.
package shz.core;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * 反射帮助
 */
public final class AccessibleHelp {

    private AccessibleHelp() {
    }

    /**
     * 对上下文类加载器目录下的每个类(不初始化)执行func,收集非null结果,limit为0则不限数量
     */
    public static <T> List<T> consumerClasses(Function<Class<?>, T> func, int limit) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<T> result = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources(""))) {
                if (!"file".equals(url.getProtocol())) continue;
                Path root = Paths.get(url.toURI());
                try (Stream<Path> paths = Files.walk(root)) {
                    Iterator<Path> it = paths.filter(p -> p.toString().endsWith(".class")).iterator();
                    while (it.hasNext()) {
                        String name = root.relativize(it.next()).toString().replace(File.separatorChar, '.');
                        T t = func.apply(Class.forName(name.substring(0, name.length() - 6), false, loader));
                        if (t != null && result.add(t) && result.size() == limit) return result;
                    }
                }
            }
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    /**
     * 返回类c声明的方法中predicate接受的方法,limit为0则不限数量
     */
    public static List<Method> methods(Class<?> c, Predicate<Method> predicate, int limit) {
        List<Method> result = new ArrayList<>();
        for (Method m : c.getDeclaredMethods()) {
            if (predicate.test(m) && result.add(m) && result.size() == limit) break;
        }
        return result;
    }
}
