package norravio.android.dada.utils.exclusion;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * 自定义的 GSON 排除策略类，用于决定哪些类和字段应该被排除在序列化/反序列化过程之外。
 * <p>
 * 该类实现了 {@link ExclusionStrategy} 接口，允许开发者根据指定的注解来决定是否跳过某个类或字段。
 * 当类或字段上存在 {@link Exclude} 注解时，它们将被排除在 JSON 序列化或反序列化操作之外。
 */
public class ExcludeStrategy implements ExclusionStrategy {

    /**
     * 判断是否应该跳过该字段。
     *
     * @param f 待检查的字段属性对象 (FieldAttributes)。
     * @return 如果该字段标记有 {@link Exclude} 注解，则返回 true，表示应跳过此字段；否则返回 false。
     */
    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return f.getAnnotation(Exclude.class)!= null;
    }

    /**
     * 判断是否应该跳过该类。
     *
     * @param clazz 待检查的类对象。
     * @return 如果该类标记有 {@link Exclude} 注解，则返回 true，表示应跳过此类；否则返回 false。
     */
    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return clazz.getAnnotation(Exclude.class)!= null;
    }
}
