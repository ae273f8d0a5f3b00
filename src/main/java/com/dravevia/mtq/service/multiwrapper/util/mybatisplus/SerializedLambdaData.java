/*
 * Reduces a resolved SerializedLambda for a getter method reference to the owning class, the
 * property name and the property's return type. SerializedLambda.resolveCache builds one per
 * lambda class and caches it weakly. All three values are set by the constructor, and the setters
 * let callers overwrite them afterwards.
 */
package com.dravevia.mtq.service.multiwrapper.util.mybatisplus;

import com.dravevia.mtq.service.multiwrapper.util.MultiUtil;

import java.lang.invoke.MethodType;

public class SerializedLambdaData {

    private Class<?> clazz;

    private String propName;

    private Class<?> propReturnType;

    /**
     * The descriptor is resolved through the owning class's loader, so a return type visible to
     * that class can be found. A null loader, as for bootstrap classes, makes MethodType use the
     * system class loader.
     */
    public SerializedLambdaData(SerializedLambda serializedLambda) {
        // For User::getUserName with signature "()Ljava/lang/String;", clazz is User, propName is
        // "userName" and propReturnType is String; User::isActive with "()Z" gives "active" and
        // boolean.
        this.clazz=serializedLambda.getImplClass();
        // getter 名去掉 "get" 或 "is" 前缀后首字母小写即为属性名
        String methodName = serializedLambda.getImplMethodName();
        // Any name not starting with "is" is treated as having a three-letter prefix, so "getAge"
        // gives "age". A name shorter than three characters throws
        // StringIndexOutOfBoundsException.
        this.propName=MultiUtil.firstToLowerCase(methodName.substring(methodName.startsWith("is") ? 2 : 3));
        // 从 "()Lxxx/Yyy;" 或 "()I" 形式的签名中取出返回类型
        this.propReturnType=MethodType.fromMethodDescriptorString(serializedLambda.getImplMethodSignature(),
                this.clazz.getClassLoader()).returnType();
    }

    public Class<?> getClazz() {
        return this.clazz;
    }

    public String getPropName() {
        return this.propName;
    }

    public Class<?> getPropReturnType() {
        return this.propReturnType;
    }

    public void setClazz(final Class<?> clazz) {
        this.clazz = clazz;
    }

    public void setPropName(final String propName) {
        this.propName = propName;
    }

    public void setPropReturnType(final Class<?> propReturnType) {
        this.propReturnType = propReturnType;
    }

    /**
     * Value equality over clazz, propName and propReturnType, with canEqual keeping the comparison
     * symmetric against subclasses.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof SerializedLambdaData)) return false;
        final SerializedLambdaData other = (SerializedLambdaData) o;
        if (!other.canEqual(this)) return false;
        final Object this$clazz = this.getClazz();
        final Object other$clazz = other.getClazz();
        if (this$clazz == null ? other$clazz != null : !this$clazz.equals(other$clazz)) return false;
        final Object this$propName = this.getPropName();
        final Object other$propName = other.getPropName();
        if (this$propName == null ? other$propName != null : !this$propName.equals(other$propName))
            return false;
        final Object this$propReturnType = this.getPropReturnType();
        final Object other$propReturnType = other.getPropReturnType();
        if (this$propReturnType == null ? other$propReturnType != null : !this$propReturnType.equals(other$propReturnType))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof SerializedLambdaData;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals. For example, with all fields null: 1*59+43 = 102,
        // 102*59+43 = 6061, and 6061*59+43 = 357642.
        final int PRIME = 59;
        int result = 1;
        final Object $clazz = this.getClazz();
        result = result * PRIME + ($clazz == null ? 43 : $clazz.hashCode());
        final Object $propName = this.getPropName();
        result = result * PRIME + ($propName == null ? 43 : $propName.hashCode());
        final Object $propReturnType = this.getPropReturnType();
        result = result * PRIME + ($propReturnType == null ? 43 : $propReturnType.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "SerializedLambdaData(clazz=" + this.getClazz() + ", propName=" + this.getPropName() + ", propReturnType=" + this.getPropReturnType() + ")";
    }
}
