/*
 * Declares a runtime-visible annotation for types that carries a timeout value, which defaults to
 * 60 when omitted.
 */
package com.dalvonor.inf.acms.client.core.Annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)   //限定 
@Retention(RetentionPolicy.RUNTIME)  // 设置生命周期 
public @interface Config {  
  
	int timeout() default 60;  
 
}
