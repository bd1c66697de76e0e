package shz.spring.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 权限
 * <pre>
 *     用法描述:<br>
 *         与org.springframework.web.bind.annotation.RequestMapping结合使用
 *         方法上加,与类权限相加,得出实际方法权限
 *         若类的注解值<0或方法的注解值<=0,则报错
 *         若方法权限相加之后重复则报错
 * </pre>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface Permission {

    /**
     * 权限值
     *
     * @return 权限值
     */
    int value();

}
