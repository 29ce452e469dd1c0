/*
 * Reflection helpers for reading field metadata: they gather the fields of a class and its
 * superclasses, and find the Class of a List element or Map value from a field's generic
 * declaration. getCollectionElementType chooses the type-argument index and getGenericTypeArgument
 * resolves it. When the argument is not a plain Class, it parses the type's string form and loads
 * the class by name. Failures come back as null.
 */
package com.huawei.updatesdk.strings;

import apkmanager.stringen.v1.XorStringCodec;
import com.huawei.updatesdk.log.UpdateLog;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ReflectionUtils
{
  private static final String TAG = "";

  public static Class getCollectionElementType(Field paramField)
  {
    int i;
    // value type for maps, element type for lists
    if (Map.class.isAssignableFrom(paramField.getType()))
      i = 1;
    else
    {
      if (!List.class.isAssignableFrom(paramField.getType()))
        return null;
      i = 0;
    }
    return getGenericTypeArgument(paramField, i);
  }

  /**
   * Returns null when the field's type is not parameterized, has too few type arguments, or names
   * a class that cannot be loaded.
   */
  private static Class getGenericTypeArgument(Field paramField, int paramInt)
  {
    Type localType = paramField.getGenericType();
    if (!(localType instanceof ParameterizedType))
      return null;
    Type[] arrayOfType = ((ParameterizedType)localType).getActualTypeArguments();
    if ((arrayOfType == null) || (arrayOfType.length <= paramInt))
      return null;
    try
    {
      Type typeArgument = arrayOfType[paramInt];
      if ((typeArgument instanceof Class))
        return (Class)typeArgument;
      // A type argument that is not a Class, such as a nested parameterized type, is resolved from
      // its toString text. The name is cut between the positions of two marker strings from
      // XorStringCodec, using the start or the end of the text when a marker is missing.
      String typeName = typeArgument.toString();
      int i = typeName.indexOf(XorStringCodec.xorTransform("").intern());
      if (i < 0)
        i = 0;
      int j = typeName.indexOf(XorStringCodec.xorTransform("").intern());
      if (j < 0)
        j = typeName.length();
      String className = typeName.substring(i, j);
      Class localClass = Class.forName(className);
      return localClass;
    }
    catch (ClassNotFoundException localClassNotFoundException)
    {
      UpdateLog.logWarn(TAG, new StringBuilder().append(XorStringCodec.xorTransform("").intern()).append(localClassNotFoundException.getMessage()).toString());
    }
    return null;
  }

  /**
   * Recurses up the superclass chain until getSuperclass returns null, so the fields of the
   * highest ancestor come first. Fields whose names contain a marker string from XorStringCodec
   * are dropped.
   */
  public static Field[] getAllFields(Class paramClass)
  {
    Field[] arrayOfField1;
    if (paramClass.getSuperclass() != null)
      arrayOfField1 = getAllFields(paramClass.getSuperclass());
    else
      arrayOfField1 = null;
    Field[] arrayOfField2 = paramClass.getDeclaredFields();
    // superclass fields first, then the declared ones
    if ((arrayOfField1 != null) && (arrayOfField1.length > 0))
    {
      Field[] arrayOfField5 = new Field[arrayOfField2.length + arrayOfField1.length];
      System.arraycopy(arrayOfField1, 0, arrayOfField5, 0, arrayOfField1.length);
      System.arraycopy(arrayOfField2, 0, arrayOfField5, arrayOfField1.length, arrayOfField2.length);
      arrayOfField2 = arrayOfField5;
    }
    ArrayList localArrayList = new ArrayList();
    int i = arrayOfField2.length;
    for (int j = 0; j < i; j++)
    {
      Field localField = arrayOfField2[j];
      String str = localField.getName();
      if (str.indexOf(XorStringCodec.xorTransform("").intern()) < 0)
        localArrayList.add(localField);
    }
    // A new array is built only when something was filtered out; otherwise the merged or declared
    // array is returned as it is.
    if (localArrayList.size() != arrayOfField2.length)
    {
      arrayOfField2 = new Field[localArrayList.size()];
      localArrayList.toArray(arrayOfField2);
    }
    return arrayOfField2;
  }
}
