package com.dorrotra.camerascanner.qrcode.result;

public final class ResultActionSwitchMap {
    // Maps each ResultAction ordinal to its switch case label
    public static final int[] $SwitchMap$com$createpdf$camerascanner$qrcode$result$a_2 = new int[ResultAction.values().length];

    static {
        // Ordinals without an entry stay 0. The case numbers are fixed here, so reordering the
        // enum constants does not change them.
        $SwitchMap$com$createpdf$camerascanner$qrcode$result$a_2[ResultAction.WebSearch.ordinal()] = 1;
        $SwitchMap$com$createpdf$camerascanner$qrcode$result$a_2[ResultAction.CommoditySearch.ordinal()] = 2;
        $SwitchMap$com$createpdf$camerascanner$qrcode$result$a_2[ResultAction.Share.ordinal()] = 3;
        $SwitchMap$com$createpdf$camerascanner$qrcode$result$a_2[ResultAction.CallUp.ordinal()] = 4;
        $SwitchMap$com$createpdf$camerascanner$qrcode$result$a_2[ResultAction.AddContact.ordinal()] = 5;
        $SwitchMap$com$createpdf$camerascanner$qrcode$result$a_2[ResultAction.SendMail.ordinal()] = 6;
    }
}
