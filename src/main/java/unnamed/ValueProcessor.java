/*
 * Returns the replacement value for an object's named property.
 */
package unnamed;

public interface ValueProcessor {

    /**
     * 替换字段的值
     * @return 新的修改后的值
     */
    Object getFieldValue(Object object, String propertyName, Object propertyValue);

}
