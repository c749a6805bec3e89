/*
 * Turns an annotated API interface into a working object through a dynamic proxy. Every call on it
 * creates a fresh Rest, gathers the call's arguments and annotations, and hands them to the given
 * BindComplete, which is expected to start the request. The proxy returns that Rest, so the caller
 * can cancel it later. Arguments are paired with their parameter annotations by position, and the
 * first argument that is a ResultInterface becomes the callback.
 */
package sex.lib.oracle;

import android.content.Context;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

import sex.lib.oracle.interfaces.ApiAttributes;
import sex.lib.oracle.interfaces.ResultInterface;

public class Binder {

    public static <T extends ApiAttributes> T createInstance(Class<T> clazz, final Context context, final BindComplete bindComplete) {
        return (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class[] { clazz }, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // Any Throwable, including one thrown from onCall, is printed and swallowed; the
                // caller still gets the Rest, or null if its constructor failed.
                Rest rest = null;
                try {
                    rest = new Rest(context);
                    if (method != null) {
                        ResultInterface inter = Binder.lookUp(args);
                        HashMap<BinderObject, Annotation[]> data = Binder.lookUp(args, method.getParameterAnnotations());
                        Annotation[] annotations = method.getDeclaredAnnotations();
                        if (annotations != null) {
                            bindComplete.onCall(inter, rest, annotations, data);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return rest;
            }
        });
    }

    private static HashMap<BinderObject, Annotation[]> lookUp(Object[] objects, Annotation[][] annotations) {
        HashMap<BinderObject, Annotation[]> data = new HashMap<>();
        if ((objects != null) && (objects.length > 0) && (annotations != null) && (annotations.length > 0)) {
            // o is the parameter index, so objects[o] lines up with the annotation array a; both
            // come from the same method and have the same length.
            int o = 0;
            for (Annotation[] a : annotations) {
                if ((a != null) && (a.length > 0)) {
                    // Parameters without annotations are skipped. BinderObject does not override
                    // equals or hashCode, so entries are keyed by identity and two equal arguments
                    // still get separate entries.
                    data.put(new Binder().new BinderObject(objects[o], o), a);
                }
                o++;
            }
        }
        return data;
    }

    private static ResultInterface lookUp(Object[] objects) {
        if (objects != null) {
            for (Object object : objects) {
                if ((object != null) && (object instanceof ResultInterface)) {
                    return (ResultInterface) object;
                }
            }
        }
        return null;
    }

    public interface BindComplete {

        void onCall(ResultInterface resultInterface, Rest rest, Annotation[] annotations, HashMap<BinderObject, Annotation[]> data);
    }

    public class BinderObject {
        Object object;
        int position;

        public Object getObject() {
            return object;
        }

        public void setObject(Object object) {
            this.object = object;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public BinderObject(Object object, int position) {
            this.object = object;
            this.position = position;
        }
    }
}
