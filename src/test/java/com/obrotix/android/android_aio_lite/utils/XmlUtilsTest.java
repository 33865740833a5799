/*
 * Checks XmlUtils' conversion between bean classes and XML. A bean is written under a root element
 * with two-space indentation, names such as tsk_guid keep their single underscore, and parsing the
 * text back restores the values. Unparseable numbers read as zero and unknown elements are
 * skipped. A class name outside the bean's package, truncated input or null input each yield null.
 */
package com.obrotix.android.android_aio_lite.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obrotix.android.android_aio_lite.model.bcusr.BcUsrTskRoot;
import com.obrotix.android.android_aio_lite.model.call.CallRoot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlUtilsTest {

    @Test
    public void beanRoundTripsWithSingleUnderscores() {
        BcUsrTskRoot root = new BcUsrTskRoot();
        root.setStatus("2");
        root.setTsk_guid("{g}");
        String xml = XmlUtils.toXml(root);
        assertEquals("<root>\n  <status>2</status>\n  <tsk_guid>{g}</tsk_guid>\n</root>", xml);
        BcUsrTskRoot back = XmlUtils.toBean(BcUsrTskRoot.class, xml.getBytes());
        assertEquals("2 {g}", back.getStatus() + " " + back.getTsk_guid());
    }

    @Test
    public void badNumbersReadAsZeroAndUnknownElementsAreSkipped() {
        CallRoot call = XmlUtils.toBean(CallRoot.class,
                "<root><sess>x</sess><ch></ch><strm>5</strm><extra>1</extra><caller_guid>{c}</caller_guid></root>".getBytes());
        // sess "x" and an empty ch both become 0, strm parses to 5, and extra is ignored.
        assertEquals("0 0 5 {c}", call.getSess() + " " + call.getCh() + " " + call.getStrm() + " " + call.getCaller_guid());
    }

    @Test
    public void typesOutsideTheTargetsPackageAndBadInputGiveNull() {
        // A root element that names a class from another model package is refused rather than
        // instantiated.
        assertNull(XmlUtils.toBean(BcUsrTskRoot.class, "<com.obrotix.android.android_aio_lite.model.call.CallRoot/>".getBytes()));
        assertNull(XmlUtils.toBean(BcUsrTskRoot.class, "<root><status>".getBytes()));
        assertNull(XmlUtils.toBean(BcUsrTskRoot.class, (byte[]) null));
    }
}
