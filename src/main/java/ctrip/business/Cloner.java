/*
 * Makes deep copies of object graphs by reflection and logs the elapsed milliseconds of each
 * top-level copy. doClone picks one strategy per object, in a fixed order. Lists are rebuilt
 * element by element, and boxed numbers, strings, booleans, characters and enums are shared as
 * they are. Classes whose name starts with "ctrip" are rebuilt field by field, with each value
 * copied recursively. Other Cloneable objects get a shallow Object.clone, and anything else, or a
 * copy that throws a caught exception, yields null.
 */
package ctrip.business;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public class Cloner {

    public <T> T clone(Object object) {
        long start = System.currentTimeMillis();
        T result = doClone(object);
        long end = System.currentTimeMillis();
        Log.d("Cloner", "clone use:" + (end - start));
        return result;
    }

    private  <T> T doClone(Object object) {

        if (object == null)
            return null;

        try {
            Class clazz = object.getClass();

            // Lists are tested first, so a list class whose name starts with "ctrip" is copied as
            // a list. Its class needs an accessible no-arg constructor, otherwise the caught
            // instantiation error makes the whole copy null.
            if (isList(clazz)) {
                // list 处理
                List from = (List) object;
                List to = (List) clazz.newInstance();
                for (Object each : from) {
                    Object result = doClone(each);
                    to.add(result);
                }
                return (T) to;
            }

            // Boxed values and strings are immutable, so the copy shares the same instance.
            if (isPrimitiveClass(clazz)) {
                // primitive 处理
                return (T) object;
            }

            if (isEnum(clazz)) {
                return (T) object;
            }

            // The copy starts from its no-arg constructor defaults and then receives a recursively
            // copied value for each collected non-static field.
            if (isCtripClass(clazz)) {
                // ctrip 处理
                Object to = clazz.newInstance();
                Field[] dfields = clazz.getDeclaredFields();
                Field[] pfields = clazz.getFields();

                // getFields supplies the public fields, inherited ones included, and
                // getDeclaredFields adds this class's other fields. A declared field whose only
                // modifier is public is skipped because getFields already listed it. Inherited
                // non-public fields are in neither list, so the copy keeps the values its
                // constructor gave them.
                ArrayList<Field> fields = new ArrayList<Field>();
                for (Field ff : pfields) {
                    fields.add(ff);
                }
                for (Field ff : dfields) {
                    int modify = ff.getModifiers();
                    if (modify == Modifier.PUBLIC) continue;
                    fields.add(ff);
                }

                for (Field each : fields) {
                    boolean isStatic = (each.getModifiers() & Modifier.STATIC) != 0;
                    if (isStatic) continue; // clone（）时排除static成员

                    each.setAccessible(true);
                    Object oeach = each.get(object);
                    Object neach = doClone(oeach);
                    each.set(to, neach);
                }
                return (T) to;
            }

            // This branch is reached only for classes outside the ctrip prefix, and the copy
            // shares every object the source refers to.
            if (isCloneable(clazz)) {
                Cloneable cloneable = (Cloneable) object;
                if (cloneable != null) {
                    try {
                        Method method = Object.class.getDeclaredMethod("clone");
                        method.setAccessible(true);// 打开访问权限
                        Object to = method.invoke(object);
                        return (T) to;
                    }
                    catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }


        // An object that matches no strategy ends here, so a field holding one is null in the
        // copy.
        return null;
    }

    private boolean isPrimitiveClass(Class clazz) {
        if (int.class == clazz) return true;
        if (byte.class == clazz) return true;
        if (short.class == clazz) return true;
        if (long.class == clazz) return true;
        if (float.class == clazz) return true;
        if (double.class == clazz) return true;
        if (boolean.class == clazz) return true;
        if (Number.class.isAssignableFrom(clazz)) return true;
        if (String.class.isAssignableFrom(clazz)) return true;
        if (Boolean.class.isAssignableFrom(clazz)) return true;
        if (Character.class.isAssignableFrom(clazz)) return true;
        return false;
    }

    private boolean isCtripClass(Class clazz) {
        return clazz.getName().startsWith("ctrip");
    }

    private boolean isCloneable(Class clazz) {
        return Cloneable.class.isAssignableFrom(clazz);
    }

    private boolean isList(Class clazz) {
        return List.class.isAssignableFrom(clazz);
    }

    private boolean isEnum(Class clazz) {
        return Enum.class.isAssignableFrom(clazz);
    }


}
