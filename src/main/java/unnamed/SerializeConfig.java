/*
 * Maps Java types to the serializer that writes them as JSON. The constructor registers
 * serializers for boxed primitives, primitive arrays, strings and common JDK types.
 * getObjectWriter builds a serializer for any other class, choosing between a generated one from
 * asmFactory and a reflective BeanSerializer. A shared default instance is available from
 * getGlobalInstance, so changing its asm flag affects everyone who uses it.
 */
package unnamed;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicLongArray;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

public class SerializeConfig extends SerializerMap<Type, ObjectSerializer>
{
    /**
     * Created once when the class loads, with the default table size of 1024.
     */
    private static final SerializeConfig globalInstance = new SerializeConfig();

    /**
     * Starts enabled only when AsmUtils reports that generation is supported. setAsmEnable can
     * change it afterwards.
     */
    private boolean asmEnable = !AsmUtils.isUnsupported();

    private final AsmFactory asmFactory = new AsmFactory();

    public SerializeConfig()
    {
        this(1024);
    }

    public SerializeConfig(int tableSize)
    {
        super(tableSize);

        // Every instance gets these entries. Some keys share one serializer: the three InetAddress
        // types share one, and Appendable, StringBuffer and StringBuilder share another. URL is
        // written through its toString form.
        put(Boolean.class, BooleanSerializer.INSTANCE);
        put(Character.class, CharacterSerializer.INSTANCE);
        put(Byte.class, ByteSerializer.INSTANCE);
        put(Short.class, ShortSerializer.INSTANCE);
        put(Integer.class, IntegerSerializer.INSTANCE);
        put(Long.class, LongSerializer.INSTANCE);
        put(Float.class, FloatSerializer.INSTANCE);
        put(Double.class, DoubleSerializer.INSTANCE);
        put(BigDecimal.class, BigDecimalSerializer.INSTANCE);
        put(BigInteger.class, BigIntegerSerializer.INSTANCE);
        put(String.class, StringSerializer.INSTANCE);
        put(byte[].class, ByteArraySerializer.INSTANCE);
        put(short[].class, ShortArraySerializer.INSTANCE);
        put(int[].class, IntArraySerializer.INSTANCE);
        put(long[].class, LongArraySerializer.INSTANCE);
        put(float[].class, FloatArraySerializer.INSTANCE);
        put(double[].class, DoubleArraySerializer.INSTANCE);
        put(boolean[].class, BooleanArraySerializer.INSTANCE);
        put(char[].class, CharArraySerializer.INSTANCE);
        put(Object[].class, ObjectArraySerializer.INSTANCE);
        put(Class.class, ClassSerializer.INSTANCE);
        put(SimpleDateFormat.class, SimpleDateFormatSerializer.INSTANCE);
        put(Locale.class, LocaleSerializer.INSTANCE);
        put(TimeZone.class, TimeZoneSerializer.INSTANCE);
        put(UUID.class, UUIDSerializer.INSTANCE);
        put(InetAddress.class, InetAddressSerializer.INSTANCE);
        put(Inet4Address.class, InetAddressSerializer.INSTANCE);
        put(Inet6Address.class, InetAddressSerializer.INSTANCE);
        put(InetSocketAddress.class, InetSocketAddressSerializer.INSTANCE);
        put(File.class, FileSerializer.INSTANCE);
        put(URI.class, URISerializer.INSTANCE);
        put(URL.class, ToStringSerializer.INSTANCE);
        put(Appendable.class, AppendableSerializer.INSTANCE);
        put(StringBuffer.class, AppendableSerializer.INSTANCE);
        put(StringBuilder.class, AppendableSerializer.INSTANCE);
        put(Pattern.class, PatternSerializer.INSTANCE);
        put(Charset.class, CharsetSerializer.INSTANCE);
        put(AtomicBoolean.class, AtomicBooleanSerializer.INSTANCE);
        put(AtomicInteger.class, AtomicIntegerSerializer.INSTANCE);
        put(AtomicLong.class, AtomicLongSerializer.INSTANCE);
        put(AtomicReference.class, AtomicReferenceSerializer.INSTANCE);
        put(AtomicIntegerArray.class, AtomicIntegerArraySerializer.INSTANCE);
        put(AtomicLongArray.class, AtomicLongArraySerializer.INSTANCE);
    }

    /**
     * Calls asmFactory directly, without any of the filtering that getObjectWriter applies first.
     */
    public final ObjectSerializer createAsmSerializer(Class<?> clazz) throws Exception {
        return asmFactory.createSerializer(clazz);
    }

    /**
     * Checks run in a fixed order. A non-public class always gets a BeanSerializer. Otherwise the
     * asm flag is cleared for classes excluded by AsmClassFilter, for Serializable and Object, and
     * for classes whose SerializeOptions sets asm to false.
     */
    public ObjectSerializer getObjectWriter(Class<?> clazz) {
        if (!Modifier.isPublic(clazz.getModifiers())) {
            return new BeanSerializer(clazz);
        }

        boolean asm = asmEnable;
        if (asm && AsmClassFilter.isExcluded(clazz)) {
            asm = false;
        }

        if (asm && clazz == Serializable.class || clazz == Object.class) {
            asm = false;
        }

        SerializeOptions annotation = clazz.getAnnotation(SerializeOptions.class);
        // The annotation can only turn asm off. It cannot turn it on when the instance flag is
        // already off.
        if (annotation != null && !annotation.asm()) {
            asm = false;
        }

        if (asm) {
            // Any Throwable from generation is wrapped in ApiException and rethrown. It does not
            // fall back to BeanSerializer.
            try {
                return createAsmSerializer(clazz);
            } catch (Throwable e) {
                throw new ApiException("create asm serializer error, class " + clazz, e);
            }
        }

        return new BeanSerializer(clazz);
    }

    public boolean isAsmEnable() {
        return asmEnable;
    }

    /**
     * Only later getObjectWriter calls read this flag.
     */
    public void setAsmEnable(boolean asmEnable) {
        this.asmEnable = asmEnable;
    }

    public static final SerializeConfig getGlobalInstance() {
        return globalInstance;
    }
}
