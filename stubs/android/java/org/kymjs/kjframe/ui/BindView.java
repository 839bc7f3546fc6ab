/*
 * Stand-in for KJFrame's BindView, written for this project from its caller: marks an activity
 * field to be filled with findViewById(id) after setRootView(); with click = true the activity
 * becomes the view's OnClickListener (its clicks reach widgetClick).
 */
package org.kymjs.kjframe.ui;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindView {

	int id();

	boolean click() default false;
}
