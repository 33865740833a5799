/*
 * Converts objects to XML and back with XStream, with both directions using the same name coder so
 * names written by toXml read back in toBean. Parsing ignores unknown elements and limits which
 * classes may be built through limitTypes. The four converter subclasses turn int, long, float and
 * double text that fails to parse into zero. Parse failures come back as a null result rather than
 * an exception.
 */
package com.obrotix.android.android_aio_lite.utils;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.basic.DoubleConverter;
import com.thoughtworks.xstream.converters.basic.FloatConverter;
import com.thoughtworks.xstream.converters.basic.IntConverter;
import com.thoughtworks.xstream.converters.basic.LongConverter;
import com.thoughtworks.xstream.io.xml.XmlFriendlyNameCoder;
import com.thoughtworks.xstream.io.xml.Xpp3Driver;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.Map;

import me.xiaopan.java.io.IOUtils;

public class XmlUtils {

    private static final String TAG = "XmlUtils";
    public static String toXml(Object object) {
        // With this coder a "$" in a Java name is written as "-" and an underscore stays a single
        // "_" instead of being doubled, so a field named a_b is written as a_b.
        XStream xStream = new XStream(new Xpp3Driver(new XmlFriendlyNameCoder("-", "_")));
        // processAnnotations reads the XStream annotations of the object's runtime class, so
        // object must be non-null.
        xStream.processAnnotations(object.getClass());
        return xStream.toXML(object);
    }

    public static <T> T toBean(Class<T> cls, byte[] xmlBytes) {
        // A null array yields null without building a parser.
        if (xmlBytes == null) {
            return null;
        }
        return toBean(cls, new ByteArrayInputStream(xmlBytes));
    }

    public static <T> T toBean(Class<T> classType, InputStream xml) {

        XStream xStream = new XStream(new Xpp3Driver(new XmlFriendlyNameCoder("-", "_")));
        xStream.ignoreUnknownElements();
        xStream.registerConverter(new MyIntCoverter());
        xStream.registerConverter(new MyLongCoverter());
        xStream.registerConverter(new MyFloatCoverter());
        xStream.registerConverter(new MyDoubleCoverter());
        xStream.processAnnotations(classType);
        limitTypes(xStream, classType);
        T result = null;
        try {
            // The cast is unchecked; the type actually built is decided by the XML root element,
            // within the allowed types.
            result = (T) xStream.fromXML(xml);
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "parse xml error: " + e.getMessage());
        } finally {
            // The stream is closed on success and on failure, so callers must not reuse it.
            IOUtils.close(xml);
        }
        return result;
    }

    private static void limitTypes(XStream xStream, Class<?> classType) {
        // NONE first clears every permission; the following lines then allow null, primitive
        // wrappers, arrays, String, the target class, any Collection or Map implementation and
        // everything in the target's package.
        xStream.addPermission(NoTypePermission.NONE);
        xStream.addPermission(NullPermission.NULL);
        xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xStream.addPermission(ArrayTypePermission.ARRAYS);
        xStream.allowTypes(new Class[]{String.class, classType});
        xStream.allowTypeHierarchy(Collection.class);
        xStream.allowTypeHierarchy(Map.class);
        String name = classType.getName();
        int dot = name.lastIndexOf('.');
        // For a.b.TaskRoot, dot is 3 and the pattern is "a.b.**", which matches a.b and all its
        // subpackages; a class in the default package has no dot and gets no wildcard.
        if (dot > 0) {
            xStream.allowTypesByWildcard(new String[]{name.substring(0, dot) + ".**"});
        }
    }

    private static class MyIntCoverter extends IntConverter {
        @Override
        public Object fromString(String str) {
            int result = 0;
            try {
                // An int field whose text fails to parse, such as "abc", becomes 0 instead of
                // aborting the whole parse; the other three converters do the same for their
                // types.
                result = (Integer) super.fromString(str);
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        public String toString(Object obj) {
            return super.toString(obj);
        }
    }

    private static class MyLongCoverter extends LongConverter {
        @Override
        public Object fromString(String str) {
            long result = 0;
            try {
                result = (Long) super.fromString(str);
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        public String toString(Object obj) {
            return super.toString(obj);
        }
    }

    private static class MyFloatCoverter extends FloatConverter {
        @Override
        public Object fromString(String str) {
            float result = 0.0f;
            try {
                result = (Float) super.fromString(str);
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        public String toString(Object obj) {
            return super.toString(obj);
        }
    }

    private static class MyDoubleCoverter extends DoubleConverter {
        @Override
        public Object fromString(String str) {
            double result = 0.0;
            try {
                result = (Double) super.fromString(str);
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        public String toString(Object obj) {
            return super.toString(obj);
        }
    }

}
