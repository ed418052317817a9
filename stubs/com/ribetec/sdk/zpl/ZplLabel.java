// Stand-in for an unpublished library.
package com.ribetec.sdk.zpl;

import java.nio.charset.Charset;

import com.ribetec.sdk.zpl.image.ZplLibImage;

public class ZplLabel {
    private final StringBuilder code = new StringBuilder("^XA");

    public void add(ZplLibImage element) {
        code.append(element.getZplCode());
    }

    public byte[] getZplCodeByteArray(String charset) {
        return (code + "^XZ").getBytes(Charset.forName(charset));
    }
}
