package com.videogo.restful.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 类成员使用json反序列化
 *
 */
@Target({ ElementType.FIELD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonField
{
    /**
     * 名字
     */
    String name() default "";
    
    /**
     * 别名
     */
    String[] alternateNames() default {};
}
