package shz.spring.api;

/**
 * api信息dto
 */
public final class ApiInfoDto {

    /**
     * 方法名,如GET
     */
    public String method;

    /**
     * 路径,路径变量为{}
     */
    public String path;

    /**
     * 权限值,无权限注解为0
     */
    public int permission;

}
