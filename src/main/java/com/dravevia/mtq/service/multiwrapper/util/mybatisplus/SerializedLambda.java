/*
 * Extracts what a serializable lambda points at: its implementing class, method name and type
 * descriptors. It does this by serializing the lambda and reading the stream back into this class
 * instead of the JDK's java.lang.invoke.SerializedLambda. resolveCache is the entry point: it
 * looks up the lambda's generated class name in a shared map of weak references and, on a miss or
 * a cleared reference, calls resolve and wraps the result in a SerializedLambdaData. The getters
 * turn the JVM's slash-separated internal names into dotted names and load classes from them.
 */
package com.dravevia.mtq.service.multiwrapper.util.mybatisplus;

import com.dravevia.mtq.service.multiwrapper.util.MultiException;
import com.dravevia.mtq.service.multiwrapper.util.MultiUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Field names and types follow the JDK class because the stream assigns serialized values to
 * fields by name; a field whose name does not match would stay null after reading.
 */
public class SerializedLambda implements Serializable {

    /**
     * Deserialization checks this value against the one written in the stream for the JDK class;
     * if they differ, readObject fails with InvalidClassException instead of substituting this
     * class.
     */
    private static final long serialVersionUID = 8025925345765570181L;

    /**
     * 捕获 Lambda 表达式的类
     */
    private Class<?> capturingClass;
    /**
     * 函数接口的类名
     */
    private String functionalInterfaceClass;
    /**
     * 函数接口中方法的名称
     */
    private String functionalInterfaceMethodName;
    /**
     * 函数接口中方法的签名
     */
    private String functionalInterfaceMethodSignature;
    /**
     * Lambda 实现类的类名
     */
    private String implClass;
    /**
     * 方法引用方法名称或生成方法的名称
     */
    private String implMethodName;
    /**
     * 实现的方法签名（描述）
     */
    private String implMethodSignature;
    /**
     * 捕获实现方法的 REF_* 种类
     */
    private int implMethodKind;
    /**
     * 函数接口方法在泛型实例化后的签名
     */
    private String instantiatedMethodType;
    /**
     * 捕获参数
     */
    private Object[] capturedArgs;

    /**
     * 缓存对象
     */
    private static final Map<String, WeakReference<SerializedLambdaData>> FUNC_CACHE = new ConcurrentHashMap<>();

    /**
     * The cache key is the generated class's name, so every call that passes a lambda of the same
     * class reuses one entry. Values are held weakly: once the garbage collector clears one, get
     * returns null, the Optional is empty and orElseGet resolves again. Concurrent misses may each
     * resolve and put; the later put replaces the earlier entry.
     */
    public static <T> SerializedLambdaData resolveCache(MultiFunction<T, ?> func) {
        Class<?> clazz = func.getClass();
        String name = clazz.getName();
        return Optional.ofNullable(FUNC_CACHE.get(name))
                .map(WeakReference::get)
                .orElseGet(() -> {
                    // Resolution runs only on a miss because it serializes the whole lambda and
                    // parses the resulting stream.
                    SerializedLambdaData lambda = new SerializedLambdaData(resolve(func));
                    FUNC_CACHE.put(name, new WeakReference<>(lambda));
                    return lambda;
                });
    }

    /**
     * 通过序列化的方式去获取 lambda 表达式的实现类、实现方法、方法签名、方法参数等等概要信息
     */
    private static SerializedLambda resolve(MultiFunction<?, ?> lambda) {
        // Classes generated at runtime for lambdas and method references are marked synthetic. An
        // ordinary class implementing MultiFunction is refused here, since its serialized form is
        // its own class and the cast to SerializedLambda below would fail.
        if (!lambda.getClass().isSynthetic()) {
            throw new MultiException("该方法仅能传入 lambda 表达式产生的合成类");
        }
        try {
            // Serializing a serializable lambda writes a java.lang.invoke.SerializedLambda through
            // its writeReplace; this anonymous subclass only changes how class names in that
            // stream are mapped back to classes.
            ObjectInputStream objIn = new ObjectInputStream(new ByteArrayInputStream(MultiUtil.serialize(lambda))) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass objectStreamClass) throws IOException, ClassNotFoundException {
                    Class<?> clazz = null;
                    try {
                        // Tries the project's class lookup first and falls back to the stream's
                        // default resolution if that throws.
                        clazz = MultiUtil.toClassConfident(objectStreamClass.getName());
                    } catch (Exception e) {
                        clazz =  super.resolveClass(objectStreamClass);
                    }
                    // Swapping in this class makes readObject return an instance of this class
                    // with its fields filled from the stream. It also bypasses the JDK class's
                    // readResolve, which would rebuild a lambda instead of exposing the data.
                    return clazz == java.lang.invoke.SerializedLambda.class ?
                            SerializedLambda.class : clazz;
                }
            };
            try {
                return (SerializedLambda) objIn.readObject();
            } finally {
                // Closes the stream whether readObject returns or throws.
                objIn.close();
            }

        } catch (ClassNotFoundException | IOException e) {
            // Checked stream errors end as an unchecked MultiException after the stack trace is
            // printed.
            e.printStackTrace();
            throw new MultiException("This is impossible to happen");
        }

    }

    public String getFunctionalInterfaceClassName() {
        return normalizedName(functionalInterfaceClass);
    }

    /**
     * Loads the class again on every call; nothing here caches it.
     */
    public Class<?> getImplClass() {
        return MultiUtil.toClassConfident(getImplClassName());
    }

    public String getImplClassName() {
        return normalizedName(implClass);
    }

    public String getImplMethodName() {
        return implMethodName;
    }

    /**
     * Internal JVM names separate packages with '/', so "com/x/User" becomes "com.x.User"; a null
     * name throws NullPointerException.
     */
    private String normalizedName(String name) {
        return name.replace('/', '.');
    }

    /**
     * instantiatedMethodType is a method descriptor such as "(Lcom/x/User;)Ljava/lang/Object;".
     * Starting at index 2 skips "(L", and cutting at the first ';' gives "com/x/User", then
     * "com.x.User". The result is a class name only when the first parameter is an object type.
     */
    public Class<?> getInstantiatedType() {
        String instantiatedTypeName =
                normalizedName(instantiatedMethodType.substring(2, instantiatedMethodType.indexOf(';')));
        return MultiUtil.toClassConfident(instantiatedTypeName);
    }

    @Override
    public String toString() {
        String interfaceName = getFunctionalInterfaceClassName();
        String implName = getImplClassName();
        // For a MultiFunction built from User::getUserName this gives "MultiFunction ->
        // User::getUserName". lastIndexOf returns -1 for a name without a package, so adding 1
        // keeps the whole name.
        return String.format("%s -> %s::%s",
                interfaceName.substring(interfaceName.lastIndexOf('.') + 1),
                implName.substring(implName.lastIndexOf('.') + 1),
                implMethodName);
    }

    public SerializedLambda() {
    }

    public Class<?> getCapturingClass() {
        return this.capturingClass;
    }

    public String getFunctionalInterfaceClass() {
        return this.functionalInterfaceClass;
    }

    public String getFunctionalInterfaceMethodName() {
        return this.functionalInterfaceMethodName;
    }

    public String getFunctionalInterfaceMethodSignature() {
        return this.functionalInterfaceMethodSignature;
    }

    public String getImplMethodSignature() {
        return this.implMethodSignature;
    }

    public int getImplMethodKind() {
        return this.implMethodKind;
    }

    public String getInstantiatedMethodType() {
        return this.instantiatedMethodType;
    }

    public Object[] getCapturedArgs() {
        return this.capturedArgs;
    }

    public void setCapturingClass(final Class<?> capturingClass) {
        this.capturingClass = capturingClass;
    }

    public void setFunctionalInterfaceClass(final String functionalInterfaceClass) {
        this.functionalInterfaceClass = functionalInterfaceClass;
    }

    public void setFunctionalInterfaceMethodName(final String functionalInterfaceMethodName) {
        this.functionalInterfaceMethodName = functionalInterfaceMethodName;
    }

    public void setFunctionalInterfaceMethodSignature(final String functionalInterfaceMethodSignature) {
        this.functionalInterfaceMethodSignature = functionalInterfaceMethodSignature;
    }

    public void setImplClass(final String implClass) {
        this.implClass = implClass;
    }

    public void setImplMethodName(final String implMethodName) {
        this.implMethodName = implMethodName;
    }

    public void setImplMethodSignature(final String implMethodSignature) {
        this.implMethodSignature = implMethodSignature;
    }

    public void setImplMethodKind(final int implMethodKind) {
        this.implMethodKind = implMethodKind;
    }

    public void setInstantiatedMethodType(final String instantiatedMethodType) {
        this.instantiatedMethodType = instantiatedMethodType;
    }

    public void setCapturedArgs(final Object[] capturedArgs) {
        this.capturedArgs = capturedArgs;
    }

    /**
     * Compares every field. implClass is compared through getImplClass, so the names on both sides
     * are loaded as classes, and capturedArgs are compared element by element with deepEquals.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof SerializedLambda)) return false;
        final SerializedLambda other = (SerializedLambda) o;
        // canEqual lets a subclass that overrides it refuse equality with a plain instance, which
        // keeps equals symmetric.
        if (!other.canEqual(this)) return false;
        if (this.getImplMethodKind() != other.getImplMethodKind()) return false;
        final Object this$capturingClass = this.getCapturingClass();
        final Object other$capturingClass = other.getCapturingClass();
        if (this$capturingClass == null ? other$capturingClass != null : !this$capturingClass.equals(other$capturingClass))
            return false;
        final Object this$functionalInterfaceClass = this.getFunctionalInterfaceClass();
        final Object other$functionalInterfaceClass = other.getFunctionalInterfaceClass();
        if (this$functionalInterfaceClass == null ? other$functionalInterfaceClass != null : !this$functionalInterfaceClass.equals(other$functionalInterfaceClass))
            return false;
        final Object this$functionalInterfaceMethodName = this.getFunctionalInterfaceMethodName();
        final Object other$functionalInterfaceMethodName = other.getFunctionalInterfaceMethodName();
        if (this$functionalInterfaceMethodName == null ? other$functionalInterfaceMethodName != null : !this$functionalInterfaceMethodName.equals(other$functionalInterfaceMethodName))
            return false;
        final Object this$functionalInterfaceMethodSignature = this.getFunctionalInterfaceMethodSignature();
        final Object other$functionalInterfaceMethodSignature = other.getFunctionalInterfaceMethodSignature();
        if (this$functionalInterfaceMethodSignature == null ? other$functionalInterfaceMethodSignature != null : !this$functionalInterfaceMethodSignature.equals(other$functionalInterfaceMethodSignature))
            return false;
        final Object this$implClass = this.getImplClass();
        final Object other$implClass = other.getImplClass();
        if (this$implClass == null ? other$implClass != null : !this$implClass.equals(other$implClass))
            return false;
        final Object this$implMethodName = this.getImplMethodName();
        final Object other$implMethodName = other.getImplMethodName();
        if (this$implMethodName == null ? other$implMethodName != null : !this$implMethodName.equals(other$implMethodName))
            return false;
        final Object this$implMethodSignature = this.getImplMethodSignature();
        final Object other$implMethodSignature = other.getImplMethodSignature();
        if (this$implMethodSignature == null ? other$implMethodSignature != null : !this$implMethodSignature.equals(other$implMethodSignature))
            return false;
        final Object this$instantiatedMethodType = this.getInstantiatedMethodType();
        final Object other$instantiatedMethodType = other.getInstantiatedMethodType();
        if (this$instantiatedMethodType == null ? other$instantiatedMethodType != null : !this$instantiatedMethodType.equals(other$instantiatedMethodType))
            return false;
        if (!Arrays.deepEquals(this.getCapturedArgs(), other.getCapturedArgs())) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof SerializedLambda;
    }

    @Override
    public int hashCode() {
        // Folds the same fields as equals with multiplier 59 and 43 for a null field, so equal
        // instances hash equally; like equals, it loads the implementation class.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getImplMethodKind();
        final Object $capturingClass = this.getCapturingClass();
        result = result * PRIME + ($capturingClass == null ? 43 : $capturingClass.hashCode());
        final Object $functionalInterfaceClass = this.getFunctionalInterfaceClass();
        result = result * PRIME + ($functionalInterfaceClass == null ? 43 : $functionalInterfaceClass.hashCode());
        final Object $functionalInterfaceMethodName = this.getFunctionalInterfaceMethodName();
        result = result * PRIME + ($functionalInterfaceMethodName == null ? 43 : $functionalInterfaceMethodName.hashCode());
        final Object $functionalInterfaceMethodSignature = this.getFunctionalInterfaceMethodSignature();
        result = result * PRIME + ($functionalInterfaceMethodSignature == null ? 43 : $functionalInterfaceMethodSignature.hashCode());
        final Object $implClass = this.getImplClass();
        result = result * PRIME + ($implClass == null ? 43 : $implClass.hashCode());
        final Object $implMethodName = this.getImplMethodName();
        result = result * PRIME + ($implMethodName == null ? 43 : $implMethodName.hashCode());
        final Object $implMethodSignature = this.getImplMethodSignature();
        result = result * PRIME + ($implMethodSignature == null ? 43 : $implMethodSignature.hashCode());
        final Object $instantiatedMethodType = this.getInstantiatedMethodType();
        result = result * PRIME + ($instantiatedMethodType == null ? 43 : $instantiatedMethodType.hashCode());
        // deepHashCode pairs with the deepEquals used for capturedArgs in equals.
        result = result * PRIME + Arrays.deepHashCode(this.getCapturedArgs());
        return result;
    }
}
