/*
 * Static helpers that run a JSONSerializer's registered filters over one property.
 * applyValueFilters and filterName form a chain in list order, each filter getting the previous
 * filter's output. applyPropertyFilters instead asks every PropertyFilter and keeps the property
 * only if all of them agree. Each helper reads its list from the serializer on every call and
 * treats a null list as no filters, returning the input unchanged or true. The primitive overloads
 * behave like the Object versions after boxing the value once.
 */
package unnamed;

import java.util.List;

public class SerializerFilters {
    /**
     * For example, with filters that map 1 to 2 and then 2 to "two", a value of 1 comes back as
     * "two". A filter that returns null passes null on to the next one.
     */
    public static Object applyValueFilters(JSONSerializer jsonSerializer, Object object, String key, Object value) {
        List<ValueProcessor> valueFilters = jsonSerializer.getValueFilters();
        if (valueFilters != null) {
            // The object and key stay the same for every filter; only the value changes between
            // calls.
            for (ValueProcessor valueFilter : valueFilters) {
                value = valueFilter.getFieldValue(object, key, value);
            }
        }

        return value;
    }

    /**
     * Each NameFilter rewrites the key in turn, and every filter sees the original value. Filters
     * that add "a_" and then upper-case would turn "id" into "A_ID".
     */
    public static String filterName(JSONSerializer jsonSerializer, Object object, String key, Object value) {
        List<NameFilter> nameFilters = jsonSerializer.getNameFilters();
        if (nameFilters != null) {
            for (NameFilter nameFilter : nameFilters) {
                key = nameFilter.process(object, key, value);
            }
        }
        return key;
    }

    public static String filterName(JSONSerializer jsonSerializer, Object object, String key, byte value) {
        List<NameFilter> nameFilters = jsonSerializer.getNameFilters();
        if (nameFilters != null) {
            // Boxing happens only inside the null check, so no wrapper is created when no name
            // filters are set. The other primitive overloads work the same way.
            Byte propertyValue = value;
            for (NameFilter nameFilter : nameFilters) {
                key = nameFilter.process(object, key, propertyValue);
            }
        }

        return key;
    }

    public static String filterName(JSONSerializer jsonSerializer, Object object, String key, short value) {
        List<NameFilter> nameFilters = jsonSerializer.getNameFilters();
        if (nameFilters != null) {
            Short propertyValue = value;
            for (NameFilter nameFilter : nameFilters) {
                key = nameFilter.process(object, key, propertyValue);
            }
        }

        return key;
    }

    /**
     * Java overload rules pick the version by the argument's static type, so an int field reaches
     * filters as Integer and a long field as Long.
     */
    public static String filterName(JSONSerializer jsonSerializer, Object object, String key, int value) {
        List<NameFilter> nameFilters = jsonSerializer.getNameFilters();
        if (nameFilters != null) {
            Integer propertyValue = value;
            for (NameFilter nameFilter : nameFilters) {
                key = nameFilter.process(object, key, propertyValue);
            }
        }

        return key;
    }

    public static String filterName(JSONSerializer jsonSerializer, Object object, String key, long value) {
        List<NameFilter> nameFilters = jsonSerializer.getNameFilters();
        if (nameFilters != null) {
            Long propertyValue = value;
            for (NameFilter nameFilter : nameFilters) {
                key = nameFilter.process(object, key, propertyValue);
            }
        }

        return key;
    }

    public static String filterName(JSONSerializer jsonSerializer, Object object, String key, float value) {
        List<NameFilter> nameFilters = jsonSerializer.getNameFilters();
        if (nameFilters != null) {
            Float propertyValue = value;
            for (NameFilter nameFilter : nameFilters) {
                key = nameFilter.process(object, key, propertyValue);
            }
        }

        return key;
    }

    /**
     * A double reaches name filters as Double. A float argument resolves to the float overload
     * above, so it is never widened.
     */
    public static String filterName(JSONSerializer jsonSerializer, Object object, String key, double value) {
        List<NameFilter> nameFilters = jsonSerializer.getNameFilters();
        if (nameFilters != null) {
            Double propertyValue = value;
            for (NameFilter nameFilter : nameFilters) {
                key = nameFilter.process(object, key, propertyValue);
            }
        }

        return key;
    }

    public static String filterName(JSONSerializer jsonSerializer, Object object, String key, boolean value) {
        List<NameFilter> nameFilters = jsonSerializer.getNameFilters();
        if (nameFilters != null) {
            Boolean propertyValue = value;
            for (NameFilter nameFilter : nameFilters) {
                key = nameFilter.process(object, key, propertyValue);
            }
        }

        return key;
    }

    public static String filterName(JSONSerializer jsonSerializer, Object object, String key, char value) {
        List<NameFilter> nameFilters = jsonSerializer.getNameFilters();
        if (nameFilters != null) {
            Character propertyValue = value;
            for (NameFilter nameFilter : nameFilters) {
                key = nameFilter.process(object, key, propertyValue);
            }
        }

        return key;
    }

    /**
     * Returns false at the first filter that rejects, so later filters are never called: with
     * filters [A, B] and A returning false, B does not run. An empty list, like a null one, gives
     * true.
     */
    public static boolean applyPropertyFilters(JSONSerializer jsonSerializer, Object object, String key, Object value) {
        List<PropertyFilter> propertyFilters = jsonSerializer.getPropertyFilters();

        if (propertyFilters == null) {
            return true;
        }

        // The result is the AND of all filters, so their order matters only for side effects and
        // for how many run.
        for (PropertyFilter propertyFilter : propertyFilters) {
            if (!propertyFilter.apply(object, key, value)) {
                return false;
            }
        }
        return true;
    }

    public static boolean applyPropertyFilters(JSONSerializer jsonSerializer, Object object, String key, byte value) {
        List<PropertyFilter> propertyFilters = jsonSerializer.getPropertyFilters();

        if (propertyFilters == null) {
            return true;
        }

        // The value is boxed after the null check, so the list is looked up first and no Byte is
        // created when filters are absent.
        Byte propertyValue = value;
        for (PropertyFilter propertyFilter : propertyFilters) {
            if (!propertyFilter.apply(object, key, propertyValue)) {
                return false;
            }
        }
        return true;
    }

    public static boolean applyPropertyFilters(JSONSerializer jsonSerializer, Object object, String key, short value) {
        List<PropertyFilter> propertyFilters = jsonSerializer.getPropertyFilters();

        if (propertyFilters == null) {
            return true;
        }

        Short propertyValue = value;
        for (PropertyFilter propertyFilter : propertyFilters) {
            if (!propertyFilter.apply(object, key, propertyValue)) {
                return false;
            }
        }
        return true;
    }

    public static boolean applyPropertyFilters(JSONSerializer jsonSerializer, Object object, String key, int value) {
        List<PropertyFilter> propertyFilters = jsonSerializer.getPropertyFilters();

        if (propertyFilters == null) {
            return true;
        }

        Integer propertyValue = value;
        for (PropertyFilter propertyFilter : propertyFilters) {
            if (!propertyFilter.apply(object, key, propertyValue)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A char value reaches property filters as a Character, not as a one-letter String.
     */
    public static boolean applyPropertyFilters(JSONSerializer jsonSerializer, Object object, String key, char value) {
        List<PropertyFilter> propertyFilters = jsonSerializer.getPropertyFilters();

        if (propertyFilters == null) {
            return true;
        }

        Character propertyValue = value;
        for (PropertyFilter propertyFilter : propertyFilters) {
            if (!propertyFilter.apply(object, key, propertyValue)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A long is boxed to Long, so a filter that tests for Integer will not match values passed
     * through this overload.
     */
    public static boolean applyPropertyFilters(JSONSerializer jsonSerializer, Object object, String key, long value) {
        List<PropertyFilter> propertyFilters = jsonSerializer.getPropertyFilters();

        if (propertyFilters == null) {
            return true;
        }

        Long propertyValue = value;
        for (PropertyFilter propertyFilter : propertyFilters) {
            if (!propertyFilter.apply(object, key, propertyValue)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A float becomes Float here and a double becomes Double in the next overload. Neither is
     * widened, so a filter sees the exact primitive type the caller used.
     */
    public static boolean applyPropertyFilters(JSONSerializer jsonSerializer, Object object, String key, float value) {
        List<PropertyFilter> propertyFilters = jsonSerializer.getPropertyFilters();

        if (propertyFilters == null) {
            return true;
        }

        Float propertyValue = value;
        for (PropertyFilter propertyFilter : propertyFilters) {
            if (!propertyFilter.apply(object, key, propertyValue)) {
                return false;
            }
        }
        return true;
    }

    public static boolean applyPropertyFilters(JSONSerializer jsonSerializer, Object object, String key, double value) {
        List<PropertyFilter> propertyFilters = jsonSerializer.getPropertyFilters();

        if (propertyFilters == null) {
            return true;
        }

        Double propertyValue = value;
        for (PropertyFilter propertyFilter : propertyFilters) {
            if (!propertyFilter.apply(object, key, propertyValue)) {
                return false;
            }
        }
        return true;
    }

}
