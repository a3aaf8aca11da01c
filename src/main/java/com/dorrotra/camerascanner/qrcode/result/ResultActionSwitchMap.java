package com.dorrotra.camerascanner.qrcode.result;

public final class ResultActionSwitchMap {
    // Maps each ResultButtonType ordinal to its switch case label
    public static final int[] $SwitchMap$com$createpdf$camerascanner$qrcode$result$a_2 = new int[ResultButtonType.values().length];

    static {
        // Ordinals without an entry stay 0. The case numbers are fixed here, so reordering the
        // enum constants does not change them.
        $SwitchMap$com$createpdf$camerascanner$qrcode$result$a_2[ResultButtonType.WebSearch.ordinal()] = 1;
        $SwitchMap$com$createpdf$camerascanner$qrcode$result$a_2[ResultButtonType.CommoditySearch.ordinal()] = 2;
        $SwitchMap$com$createpdf$camerascanner$qrcode$result$a_2[ResultButtonType.Share.ordinal()] = 3;
        $SwitchMap$com$createpdf$camerascanner$qrcode$result$a_2[ResultButtonType.CallUp.ordinal()] = 4;
        $SwitchMap$com$createpdf$camerascanner$qrcode$result$a_2[ResultButtonType.AddContact.ordinal()] = 5;
        $SwitchMap$com$createpdf$camerascanner$qrcode$result$a_2[ResultButtonType.SendMail.ordinal()] = 6;
    }
}
