package com.videogo.restful.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The other version's name of JsonField: a() is the json name and b() the alternate names.
 * ReflectionUtils.populateFromJson reads both annotations.
 */
@Target({ ElementType.FIELD, ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface b
{
    String a() default "";

    String[] b() default {};
}
