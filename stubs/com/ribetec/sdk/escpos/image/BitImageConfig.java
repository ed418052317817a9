// Stand-in for an unpublished library.
package com.ribetec.sdk.escpos.image;

import com.ribetec.sdk.escpos.EscPos;

public class BitImageConfig {
    public final int threshold;
    public EscPos.Justification justification = EscPos.Justification.Left;

    public BitImageConfig(int threshold) {
        this.threshold = threshold;
    }

    public BitImageConfig setJustification(EscPos.Justification justification) {
        this.justification = justification;
        return this;
    }
}
