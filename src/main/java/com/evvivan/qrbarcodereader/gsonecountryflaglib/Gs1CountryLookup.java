/*
 * Maps a numeric GS1 prefix to a display string that names one or more countries or a special GS1
 * allocation, and returns "Unknown" for null or unmatched values. The lookup is a single chain of
 * tests evaluated top to bottom, and the first match returns. Ranges are Kotlin IntRange objects,
 * which include both endpoints. Most results put a tag of the form [i i=name/] before each country
 * name, and TextViewWithImage turns each such tag into a drawable image. The class keeps no state,
 * so each result depends only on the argument.
 */
package com.evvivan.qrbarcodereader.gsonecountryflaglib;

import kotlin.ranges.IntRange;

/**
 * <p>
 * A helper singleton that maps GS1 country code prefixes to
 * human-readable country names.
 * </p>
 */
public final class Gs1CountryLookup {

    /**
     * This is the only instance, because the constructor is private; callers reach lookupCountry
     * through this field.
     */
    public static final Gs1CountryLookup INSTANCE = new Gs1CountryLookup();

    /**
     * Returns a human-readable country name string that corresponds to the given
     * GS1 prefix.
     *
     * @param prefix The GS1 prefix of a barcode, may be null.
     * @return A human-readable country name string, with flag image tags, that corresponds
     * to the given prefix, or "Unknown".
     */
    public String lookupCountry(Integer prefix) {

        // Every test checks prefix != null first because the later == comparisons unbox the
        // Integer, which would throw on null. With that guard, null skips every branch and reaches
        // "Unknown". IntRange(0, 19) includes both 0 and 19, so 19 matches here, while 20 through
        // 29 match no branch and give "Unknown".
        if (prefix != null && new IntRange(0, 19).contains(prefix.intValue())) {
            // TextViewWithImage reads the text between "i=" and "/" in each tag, here us and ca,
            // as drawable resource names and replaces each tag with that image.
            return "[i i=us/] United States and [i i=ca/] Canada";
        } else if (prefix != null && new IntRange(60, 99).contains(prefix.intValue())) {
            // The 60 to 99 range gives the same string as 0 to 19 through its own branch. Neither
            // range overlaps the 30 to 39 test that follows, so the order of these three tests
            // changes no result.
            return "[i i=us/] United States and [i i=ca/] Canada";
        } else if (prefix != null && new IntRange(30, 39).contains(prefix.intValue())) {
            // Example: 35 fails both earlier ranges, 0 to 19 and 60 to 99, and lands here.
            return "[i i=us/] United States drugs";
        } else if (prefix != null && new IntRange(100, 139).contains(prefix.intValue())) {
            // The range stops at 139, so 140 through 299 return "Unknown".
            return "[i i=us/] United States";
        } else if (prefix != null && new IntRange(300, 379).contains(prefix.intValue())) {
            // 379 is the last value here, and 380 is tested next as a single value, so 381, 382,
            // 384, 386 and 388 all fall through to "Unknown".
            return "[i i=fr/] France and [i i=mc/] Monaco";
        } else if (prefix != null && prefix == 380) {
            // Single-value tests compare with ==, which unboxes prefix and compares ints, so any
            // Integer holding 380 matches no matter which object it is.
            return "[i i=bg/] Bulgaria";
        } else if (prefix != null && prefix == 383) {
            return "[i i=si/] Slovenia";
        } else if (prefix != null && prefix == 385) {
            return "[i i=hr/] Croatia";
        } else if (prefix != null && prefix == 387) {
            return "[i i=ba/] Bosnia and Herzegovina";
        } else if (prefix != null && prefix == 389) {
            return "[i i=me/] Montenegro";
        } else if (prefix != null && new IntRange(400, 440).contains(prefix.intValue())) {
            // The range ends at 440 inclusive, so 441 through 449 return "Unknown".
            return "[i i=de/] Germany";
        } else if (prefix != null && new IntRange(450, 459).contains(prefix.intValue())) {
            return "[i i=jp/] Japan";
        } else if (prefix != null && new IntRange(490, 499).contains(prefix.intValue())) {
            // Japan is reached through two separate branches, 450 to 459 and 490 to 499. The 490
            // test sits before the 460 test, but the ranges don't overlap, so the order gives the
            // same result.
            return "[i i=jp/] Japan";
        } else if (prefix != null && new IntRange(460, 469).contains(prefix.intValue())) {
            // The range 460 to 469 and the single values from 470 on are disjoint, so 469 returns
            // Russia and 470 returns Kyrgyzstan.
            return "[i i=ru/] Russia";
        } else if (prefix != null && prefix == 470) {
            return "[i i=kg/] Kyrgyzstan";
        } else if (prefix != null && prefix == 471) {
            return "[i i=tw/] Taiwan";
        } else if (prefix != null && prefix == 474) {
            return "[i i=ee/] Estonia";
        } else if (prefix != null && prefix == 475) {
            return "[i i=lv/] Latvia";
        } else if (prefix != null && prefix == 476) {
            return "[i i=az/] Azerbaijan";
        } else if (prefix != null && prefix == 477) {
            return "[i i=lt/] Lithuania";
        } else if (prefix != null && prefix == 478) {
            return "[i i=uz/] Uzbekistan";
        } else if (prefix != null && prefix == 479) {
            return "[i i=lk/] Sri Lanka";
        } else if (prefix != null && prefix == 480) {
            return "[i i=ph/] Philippines";
        } else if (prefix != null && prefix == 481) {
            return "[i i=by/] Belarus";
        } else if (prefix != null && prefix == 482) {
            return "[i i=ua/] Ukraine";
        } else if (prefix != null && prefix == 483) {
            return "[i i=tm/] Turkmenistan";
        } else if (prefix != null && prefix == 484) {
            return "[i i=md/] Moldova";
        } else if (prefix != null && prefix == 485) {
            return "[i i=am/] Armenia";
        }else if (prefix != null && prefix == 486) {
            return "[i i=ge/] Georgia";
        }else if (prefix != null && prefix == 487) {
            return "[i i=kz/] Kazakhstan";
        }else if (prefix != null && prefix == 488) {
            return "[i i=tj/] Tajikistan";
        }else if (prefix != null && prefix == 489) {
            // After 489 the chain moves on to 500, because 490 to 499 were already taken by the
            // second Japan branch.
            return "[i i=hk/] Hong Kong";
        } else if (prefix != null && new IntRange(500, 509).contains(prefix.intValue())) {
            return "[i i=gb/] United Kingdom";
        } else if (prefix != null && new IntRange(520, 521).contains(prefix.intValue())) {
            // Only 520 and 521 map to Greece; 522 through 527 return "Unknown".
            return "[i i=gr/] Greece";
        } else if (prefix != null && prefix == 528) {
            return "[i i=lb/] Lebanon";
        } else if (prefix != null && prefix == 529) {
            return "[i i=cy/] Cyprus";
        } else if (prefix != null && prefix == 530) {
            return "[i i=al/] Albania";
        } else if (prefix != null && prefix == 531) {
            return "[i i=mk/] North Macedonia";
        } else if (prefix != null && prefix == 535) {
            return "[i i=mt/] Malta";
        } else if (prefix != null && prefix == 539) {
            return "[i i=ie/] Ireland";
        } else if (prefix != null && new IntRange(540, 549).contains(prefix.intValue())) {
            return "[i i=be/] Belgium and [i i=lu/] Luxembourg";
        } else if (prefix != null && prefix == 560) {
            return "[i i=pt/] Portugal";
        } else if (prefix != null && prefix == 569) {
            return "[i i=is/] Iceland";
        } else if (prefix != null && new IntRange(570, 579).contains(prefix.intValue())) {
            // Strings that name several territories carry one tag per territory, so a single
            // result can render several images in a row.
            return "[i i=dk/] Denmark, [i i=fo/] Faroe Islands and [i i=gl/] Greenland";
        } else if (prefix != null && prefix == 590) {
            return "[i i=pl/] Poland";
        } else if (prefix != null && prefix == 594) {
            return "[i i=ro/] Romania";
        } else if (prefix != null && prefix == 599) {
            return "[i i=hu/] Hungary";
        } else if (prefix != null && new IntRange(600, 601).contains(prefix.intValue())) {
            // Example: 602 misses the 600 to 601 range and every single-value test after it, so it
            // returns "Unknown", while 603 returns Ghana.
            return "[i i=za/] South Africa";
        } else if (prefix != null && prefix == 603) {
            return "[i i=gh/] Ghana";
        } else if (prefix != null && prefix == 604) {
            return "[i i=sn/] Senegal";
        } else if (prefix != null && prefix == 608) {
            return "[i i=bh/] Bahrain";
        } else if (prefix != null && prefix == 609) {
            return "[i i=mu/] Mauritius";
        } else if (prefix != null && prefix == 611) {
            return "[i i=ma/] Morocco";
        } else if (prefix != null && prefix == 613) {
            return "[i i=dz/] Algeria";
        } else if (prefix != null && prefix == 615) {
            return "[i i=ng/] Nigeria";
        } else if (prefix != null && prefix == 616) {
            return "[i i=ke/] Kenya";
        } else if (prefix != null && prefix == 618) {
            return "[i i=ci/] Ivory Coast";
        } else if (prefix != null && prefix == 619) {
            return "[i i=tn/] Tunisia";
        } else if (prefix != null && prefix == 620) {
            return "[i i=tz/] Tanzania";
        } else if (prefix != null && prefix == 621) {
            return "[i i=sy/] Syria";
        } else if (prefix != null && prefix == 622) {
            return "[i i=eg/] Egypt";
        } else if (prefix != null && prefix == 623) {
            return "[i i=bn/] Brunei";
        } else if (prefix != null && prefix == 624) {
            return "[i i=ly/] Libya";
        } else if (prefix != null && prefix == 625) {
            return "[i i=jo/] Jordan";
        } else if (prefix != null && prefix == 626) {
            return "[i i=ir/] Iran";
        } else if (prefix != null && prefix == 627) {
            return "[i i=kw/] Kuwait";
        } else if (prefix != null && prefix == 628) {
            return "[i i=sa/] Saudi Arabia";
        } else if (prefix != null && prefix == 629) {
            return "[i i=ae/] United Arab Emirates";
        } else if (prefix != null && new IntRange(640, 649).contains(prefix.intValue())) {
            // No branch covers 630 to 639 or 650 to 689, so those values return "Unknown".
            return "[i i=fi/] Finland";
        } else if (prefix != null && new IntRange(690, 699).contains(prefix.intValue())) {
            return "[i i=cn/] China";
        } else if (prefix != null && new IntRange(700, 709).contains(prefix.intValue())) {
            return "[i i=no/] Norway";
        } else if (prefix != null && prefix == 729) {
            return "[i i=il/] Israel";
        } else if (prefix != null && new IntRange(730, 739).contains(prefix.intValue())) {
            return "[i i=se/] Sweden";
        } else if (prefix != null && prefix == 740) {
            return "[i i=gt/] Guatemala";
        } else if (prefix != null && prefix == 741) {
            return "[i i=sv/] El Salvador";
        } else if (prefix != null && prefix == 742) {
            return "[i i=hn/] Honduras";
        } else if (prefix != null && prefix == 743) {
            return "[i i=ni/] Nicaragua";
        } else if (prefix != null && prefix == 744) {
            return "[i i=cr/] Costa Rica";
        } else if (prefix != null && prefix == 745) {
            return "[i i=pa/] Panama";
        } else if (prefix != null && prefix == 746) {
            // This tag name contains an underscore. It still fits TextViewWithImage's pattern,
            // which accepts letters, digits and underscores, and the name is used unchanged as the
            // drawable resource name.
            return "[i i=do_re/] Dominican Republic";
        } else if (prefix != null && prefix == 750) {
            return "[i i=mx/] Mexico";
        } else if (prefix != null && new IntRange(754, 755).contains(prefix.intValue())) {
            // 754 and 755 return Canada alone, which differs from the joint United States and
            // Canada string for 0 to 19 and 60 to 99.
            return "[i i=ca/] Canada";
        } else if (prefix != null && prefix == 759) {
            return "[i i=ve/] Venezuela";
        } else if (prefix != null && new IntRange(760, 769).contains(prefix.intValue())) {
            return "[i i=ch/] Switzerland and [i i=li/] Liechtenstein";
        } else if (prefix != null && new IntRange(770, 771).contains(prefix.intValue())) {
            return "[i i=co/] Colombia";
        } else if (prefix != null && prefix == 773) {
            return "[i i=uy/] Uruguay";
        } else if (prefix != null && prefix == 775) {
            return "[i i=pe/] Peru";
        } else if (prefix != null && prefix == 777) {
            return "[i i=bo/] Bolivia";
        } else if (prefix != null && new IntRange(778, 779).contains(prefix.intValue())) {
            return "[i i=ar/] Argentina";
        } else if (prefix != null && prefix == 780) {
            return "[i i=cl/] Chile";
        } else if (prefix != null && prefix == 784) {
            return "[i i=py/] Paraguay";
        } else if (prefix != null && prefix == 786) {
            return "[i i=ec/] Ecuador";
        } else if (prefix != null && new IntRange(789, 790).contains(prefix.intValue())) {
            return "[i i=br/] Brazil";
        } else if (prefix != null && new IntRange(800, 839).contains(prefix.intValue())) {
            // Example: 825 falls inside 800 to 839 and returns this string, which names three
            // territories.
            return "[i i=it/] Italy, [i i=sm/] San Marino and [i i=va/] Vatican City";
        } else if (prefix != null && new IntRange(840, 849).contains(prefix.intValue())) {
            return "[i i=es/] Spain and [i i=ad/] Andorra";
        } else if (prefix != null && prefix == 850) {
            return "[i i=cu/] Cuba";
        } else if (prefix != null && prefix == 858) {
            return "[i i=sk/] Slovakia";
        } else if (prefix != null && prefix == 859) {
            return "[i i=cz/] Czech Republic";
        } else if (prefix != null && prefix == 860) {
            return "[i i=rs/] Serbia";
        } else if (prefix != null && prefix == 865) {
            return "[i i=mn/] Mongolia";
        } else if (prefix != null && prefix == 867) {
            return "[i i=kp/] North Korea";
        } else if (prefix != null && new IntRange(868, 869).contains(prefix.intValue())) {
            // 868 and 869 share Turkey, while 867 just before them is its own single value.
            return "[i i=tr/] Turkey";
        } else if (prefix != null && new IntRange(870, 879).contains(prefix.intValue())) {
            return "[i i=nl/] Netherlands";
        } else if (prefix != null && prefix == 880) {
            return "[i i=kr/] South Korea";
        } else if (prefix != null && prefix == 884) {
            return "[i i=kh/] Cambodia";
        } else if (prefix != null && prefix == 885) {
            return "[i i=th/] Thailand";
        } else if (prefix != null && prefix == 888) {
            return "[i i=sg/] Singapore";
        } else if (prefix != null && prefix == 890) {
            return "[i i=in/] India";
        } else if (prefix != null && prefix == 893) {
            return "[i i=vn/] Vietnam";
        } else if (prefix != null && prefix == 896) {
            return "[i i=pk/] Pakistan";
        } else if (prefix != null && prefix == 899) {
            return "[i i=id/] Indonesia";
        } else if (prefix != null && new IntRange(900, 919).contains(prefix.intValue())) {
            // The range is 900 to 919, so 920 to 929 fall through to "Unknown".
            return "[i i=at/] Austria";
        } else if (prefix != null && new IntRange(930, 939).contains(prefix.intValue())) {
            return "[i i=au/] Australia";
        } else if (prefix != null && new IntRange(940, 949).contains(prefix.intValue())) {
            return "[i i=nz/] New Zealand";
        } else if (prefix != null && prefix == 950) {
            // The strings for GS1 office allocations and serial publications have no image tags,
            // so they render as plain text only.
            return "GS1 Global Office: Special applications";
        } else if (prefix != null && prefix == 955) {
            return "[i i=my/] Malaysia";
        } else if (prefix != null && prefix == 958) {
            return "[i i=mo/] Macau";
        } else if (prefix != null && new IntRange(960, 961).contains(prefix.intValue())) {
            // 960 and 961 match here before the 962 to 969 test is reached. The two ranges are
            // adjacent but don't overlap.
            return "GS1 UK Office: GTIN-8 allocations";
        } else if (prefix != null && new IntRange(962, 969).contains(prefix.intValue())) {
            return "GS1 Global Office: GTIN-8 allocations";
        } else if (prefix != null && prefix == 977) {
            // 977 is the highest mapped value, so anything above it, such as 978, reaches the
            // final else.
            return "Serial publications (ISSN)";
        } else {
            // This branch is reached for null, for negative numbers, for values in the gaps
            // between mapped entries and for anything above 977.
            return "Unknown";
        }
    }

    /** Singleton; use {INSTANCE}. */
    private Gs1CountryLookup() {}
}
