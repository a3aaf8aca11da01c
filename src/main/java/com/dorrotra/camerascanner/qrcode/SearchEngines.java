/*
 * A fixed, ordered list of 22 country-specific Google Shopping search URLs. Each one is stored as
 * a LanguageItem, so the same dialog and adapter used for language choice can display it. Every
 * URL ends with "q=", so a search is formed by appending the encoded query to the chosen entry's
 * URL.
 */
package com.dorrotra.camerascanner.qrcode;

import java.util.ArrayList;
import java.util.List;

public class SearchEngines {

    /**
     * final only fixes the reference. The list is a plain ArrayList that any caller can still add
     * to, remove from or reorder, and every user of this class sees those changes.
     */
    public static final List<LanguageItem> engines;
    static {
        engines = new ArrayList<>();
        // Entries keep their insertion order, so this one is at index 0. If this list is the one
        // shown in a dialog, a reported position maps back to its entry through
        // engines.get(position).
        engines.add(new LanguageItem("USA", "https://www.google.com/search?output=search&tbm=shop&q="));
        engines.add(new LanguageItem("Australia","https://www.google.com.au/search?output=search&tbm=shop&q="));
        engines.add(new LanguageItem("Brazil", "https://www.google.com.br/search?output=search&tbm=shop&q="));
        engines.add(new LanguageItem("The Czech Republic", "https://www.google.cz/search?output=search&tbm=shop&q="));
        engines.add(new LanguageItem("France", "https://www.google.fr/search?output=search&tbm=shop&q="));
        engines.add(new LanguageItem("Germany", "https://www.google.de/search?output=search&tbm=shop&q="));
        engines.add(new LanguageItem("Italia", "https://www.google.it/search?output=search&tbm=shop&q="));
        engines.add(new LanguageItem("Japan", "https://www.google.co.jp/search?output=search&tbm=shop&q="));
        engines.add(new LanguageItem("Netherlands", "https://www.google.nl/search?output=search&tbm=shop&q="));
        engines.add(new LanguageItem("CH", "https://www.google.ch/search?output=search&tbm=shop&q="));
        engines.add(new LanguageItem("United Kingdom", "https://www.google.co.uk/search?output=search&tbm=shop&q="));
        engines.add(new LanguageItem("Austria", "https://www.google.at/search?output=search&tbm=shop&q="));
        engines.add(new LanguageItem("Belgium",  "https://www.google.be/search?output=search&tbm=shop&q="));
        engines.add(new LanguageItem("Canada",  "https://www.google.ca/search?output=search&tbm=shop&q="));
        engines.add(new LanguageItem("Denmark",  "https://www.google.dk/search?output=search&tbm=shop&q="));
        engines.add(new LanguageItem("India",  "https://www.google.co.in/search?output=search&tbm=shop&q="));
        engines.add(new LanguageItem("Mexico",  "https://www.google.com.mx/search?output=search&tbm=shop&q="));
        engines.add(new LanguageItem("Norway", "https://www.google.no/search?output=search&tbm=shop&q="));
        engines.add(new LanguageItem("Poland", "https://www.google.pl/search?output=search&tbm=shop&q="));
        engines.add(new LanguageItem("Russia", "https://www.google.ru/search?output=search&tbm=shop&q="));
        engines.add(new LanguageItem("Sweden", "https://www.google.se/search?output=search&tbm=shop&q="));
        engines.add(new LanguageItem("Turkey", "https://www.google.com.tr/search?output=search&tbm=shop&q="));
    }


}
