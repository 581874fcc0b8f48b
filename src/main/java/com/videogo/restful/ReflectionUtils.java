/*
 * Reads and writes bean fields by reflection for the REST layer. getAnnotatedFieldValues turns
 * fields marked @JsonParam into name/value pairs, expanding collections by index and formatting
 * dates as text. populateFromJson fills fields marked @JsonField from a JSONObject and recurses
 * into nested annotated types. Both get their field list from getClassInfo, which walks the class
 * and its superclasses once and caches the result in a static map keyed by class name.
 */
package com.videogo.restful;

import android.text.TextUtils;

import com.oblatix.sports.common.Logger;
import com.videogo.restful.annotation.JsonField;
import com.videogo.restful.annotation.JsonParam;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: ReflectionUtils
 */
public class ReflectionUtils
{
    private static final String TAG = Logger.tagFor(ReflectionUtils.class);
    
    /**
     * 字段名和字段值
     */
    public static class FieldValue
    {
        String name;
        Object value;
        
        public FieldValue(String name, Object value)
        {
            this.name = name;
            // Dates become text in the pattern "yyyy-MM-dd HH:mm:ss.SSS", using the formatter's
            // default time zone. Every other value is stored as given.
            if (value instanceof Date)
            {
                Date date = (Date)value;
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                this.value = format.format(date);
            }
            else
            {
                this.value = value;
            }
        }
    }
    
    /**
     * 类的全部字段（含父类）
     */
    public static class ClassInfo
    {
        public List<Field> fields;
    }
    
    private static Map<String, ClassInfo> classInfoCache = new HashMap<String, ClassInfo>();
    
    public static ClassInfo getClassInfo(Class<?> cls)
    {
        // Keyed by the full class name. The first call for a class builds and stores its field
        // list, and later calls reuse it.
        ClassInfo classInfo = classInfoCache.get(cls.getName());
        if (classInfo == null)
        {
            classInfo = new ClassInfo();
            classInfo.fields = getAllFields(cls);
            classInfoCache.put(cls.getName(), classInfo);
        }
        return classInfo;
    }
    
    /**
     * @Title:getAnnotatedFieldValues
     * @Description: 取出带JsonParam注解的字段值，集合字段按下标展开
     * @throws IllegalAccessException
     */
    public static List<FieldValue> getAnnotatedFieldValues(Object obj) throws IllegalAccessException
    {
        List<FieldValue> values = new ArrayList<FieldValue>();
        
        ClassInfo classInfo = getClassInfo(obj.getClass());
        List<Field> fields = classInfo.fields;
        for (Field field : fields)
        {
            JsonParam param = field.getAnnotation(JsonParam.class);
            // The parameter key is name() when it is set, otherwise value(). A field whose key
            // comes out empty is skipped.
            String name = param == null ? null : (TextUtils.isEmpty(param.name()) ? param.value() : param.name());
            if (param != null && !TextUtils.isEmpty(name))
            {
                field.setAccessible(true);
                Object value = field.get(obj);
                // Null fields produce no pair.
                if (value != null)
                {
                    // Any Iterable is expanded into one pair per element: a field named "ids"
                    // holding [4, 9] gives "ids[0]"=4 and "ids[1]"=9, and an empty collection
                    // gives nothing. Arrays are not Iterable, so an array stays a single value.
                    if (value instanceof Iterable<?>)
                    {
                        int i = 0;
                        for (Object o : (Iterable<?>)value)
                        {
                            values.add(new FieldValue(name + "[" + i++ + "]", o));
                        }
                    }
                    else
                    {
                        values.add(new FieldValue(name, value));
                    }
                }
            }
        }
        
        return values;
    }
    
    /**
     * @Title:populateFromJson
     * @Description: 按JsonField注解从json给对象字段赋值
     */
    public static void populateFromJson(JSONObject json, Object obj)
    {
        
        ClassInfo classInfo = getClassInfo(obj.getClass());
        List<Field> fields = classInfo.fields;
        for (Field field : fields)
        {
            JsonField annContainer = field.getAnnotation(JsonField.class);
            // Annotation array members cannot be null in Java, so the second test is true for
            // every @JsonField field. The real name check happens in the lookup below.
            if (annContainer != null && (!TextUtils.isEmpty(annContainer.name())
                || annContainer.alternateNames() != null))
            {
                String name = annContainer.name();
                String[] altNames = annContainer.alternateNames();
                ArrayList<String> nameList = new ArrayList<String>();
                // The primary name is tried first, then the alternates in their declared order.
                nameList.add(name);
                if (altNames != null && altNames.length != 0)
                {
                    nameList.addAll(Arrays.asList(altNames));
                }
                
                for (String entry : nameList)
                {
                    // The first name that is present with a non-null value wins. For name "id"
                    // with alternate "deviceId" and json {"deviceId": 7}, an int field becomes 7.
                    // A field with no matching key keeps its current value.
                    if (json.has(entry) && !json.isNull(entry))
                    {
                        field.setAccessible(true);
                        
                        try
                        {
                            Object value = null;
                            if (field.getType() == String.class)
                            {
                                // The opt getters convert where org.json can, such as "12" to 12
                                // for an int field. A value that cannot be converted gives the
                                // fallback 0, 0L, NaN or false.
                                value = json.optString(entry);
                            }
                            else if (field.getType() == int.class || field.getType() == Integer.class)
                            {
                                value = json.optInt(entry);
                            }
                            else if (field.getType() == long.class || field.getType() == Long.class)
                            {
                                value = json.optLong(entry);
                            }
                            else if (field.getType() == double.class || field.getType() == Double.class)
                            {
                                value = json.optDouble(entry);
                            }
                            else if (field.getType() == boolean.class || field.getType() == Boolean.class)
                            {
                                value = json.optBoolean(entry);
                            }
                            else if (field.getType() == String[].class)
                            {
                                JSONArray array = json.optJSONArray(entry);
                                if (array != null)
                                {
                                    int length = array.length();
                                    // A missing or empty array leaves the field as it was. The
                                    // break skips the shared field.set below, which would
                                    // otherwise write null.
                                    if (length > 0)
                                    {
                                        String[] values = new String[array.length()];
                                        for (int i = 0; i < values.length; i++)
                                        {
                                            values[i] = array.optString(i);
                                        }
                                        field.set(obj, values);
                                    }
                                }
                                break;
                            }
                            else
                            {
                                // A field whose type carries a class-level @JsonField is built
                                // with its no-arg constructor and filled from the nested object.
                                // If the entry is not an object, the nested call gets a null json
                                // and can throw, and the catch below logs that.
                                JsonField fieldType = field.getType().getAnnotation(JsonField.class);
                                if (fieldType != null)
                                {
                                    value = field.getType().newInstance();
                                    ReflectionUtils.populateFromJson(json.optJSONObject(entry), value);
                                }
                                else
                                {
                                    // Any other type gets the raw JSON value. If that value does
                                    // not fit the field, field.set throws and the catch logs it.
                                    value = json.opt(entry);
                                }
                            }
                            // For primitive fields, reflection unboxes the boxed value.
                            field.set(obj, value);
                        }
                        catch (Exception ex)
                        {
                            // A failure is only logged: the field keeps its value, and no other
                            // name is tried, because the break below still runs.
                            Logger.error(TAG, ex.getMessage(), ex);
                        }
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * @Title:getAllFields
     * @Description: 获取类及其父类声明的全部字段
     */
    private static final List<Field> getAllFields(Class<?> cls)
    {
        // Declared fields of the class come first, then those of each superclass up to Object,
        // private and static ones included. A superclass field hidden by a same-named subclass
        // field is listed as well.
        List<Field> fields = new ArrayList<Field>();
        for (Field field : cls.getDeclaredFields())
        {
            fields.add(field);
        }
        
        Class<?> superCls = cls.getSuperclass();
        if (superCls != null)
        {
            fields.addAll(getAllFields(superCls));
        }
        
        return fields;
    }
}
