/*
 * Base bean whose clone gives a deeper copy than Object.clone. After the shallow super.clone, it
 * walks the fields declared by the runtime class. ArrayList fields are replaced with
 * BusinessListUtil.cloneList copies, and nested LocalToneBusinessBean fields with their own
 * clones, so the copy does not share those objects.
 */
package ctrip.link.ctlocal.tcp.base;

import ctrip.business.CtripBusinessBean;
import ctrip.business.util.BusinessListUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 当地玩乐BusinessBean
 */
public class LocalToneBusinessBean extends CtripBusinessBean implements Cloneable {

    @Override
    public LocalToneBusinessBean clone() {
        LocalToneBusinessBean localToneBusinessBean = null;
        try {
            localToneBusinessBean = (LocalToneBusinessBean) super.clone();
            // getDeclaredFields covers only the concrete class, so fields declared in superclasses
            // keep the shallow copy from super.clone.
            Field[] fields = this.getClass().getDeclaredFields();
            for (Field field : fields) {
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                Object object = field.get(this);
                if (object instanceof ArrayList) {
                    field.set(localToneBusinessBean, BusinessListUtil.cloneList((ArrayList) object));
                } else if (object instanceof LocalToneBusinessBean) {
                    field.set(localToneBusinessBean, ((LocalToneBusinessBean) object).clone());
                }
            }
        } catch (Exception e) {
            // After an exception, the result is null if super.clone failed, or a partly deep copy
            // if a later field failed.
            e.printStackTrace();
        }
        return localToneBusinessBean;
    }
}
