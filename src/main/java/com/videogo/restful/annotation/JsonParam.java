package com.videogo.restful.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 类成员作为请求参数发送, under the given name (see ReflectionUtils.getAnnotatedFieldValues)
 */
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonParam
{
    /**
     * 参数名
     */
    String name() default "";

    /**
     * 参数名, as the upload beans give it; used when name is empty
     */
    String value() default "";
}
