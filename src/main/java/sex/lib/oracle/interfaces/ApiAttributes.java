/*
 * Shared request settings and the annotations used to describe API calls on interface methods and
 * their parameters. All are kept at RUNTIME, so reflection can read them while the app runs. The
 * constants are implicitly public, static and final, so any code can read them as
 * ApiAttributes.TIMEOUT and so on.
 */
package sex.lib.oracle.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface ApiAttributes {
    String ROUTE    = "http://";
    boolean CERTIFY = false;
    int RETRIES     = 0;
    int TIMEOUT     = 15000;

    /**
     * Method-level markers: each verb annotation takes one required String value, and JSONHEADER
     * carries no value at all.
     */
    @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.METHOD) @interface GET {String value();}
    @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.METHOD) @interface POST {String value();}
    @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.METHOD) @interface PUT {String value();}
    @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.METHOD) @interface DELETE {String value();}
    @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.METHOD) @interface JSONHEADER {}

    /**
     * Parameter-level markers: only QUERY takes a String value; the rest only flag how the
     * parameter is meant to be used.
     */
    @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.PARAMETER) @interface QUERY {String value();}
    @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.PARAMETER) @interface MULTIPART {}
    @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.PARAMETER) @interface FORM {}
    @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.PARAMETER) @interface QUERYMAP {}
    @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.PARAMETER) @interface REPLACE {}
    @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.PARAMETER) @interface JSON {}
}
