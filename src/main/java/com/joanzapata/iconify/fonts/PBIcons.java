/*
 * Lists the glyphs of one icon font as enum constants. Each constant is bound to a single
 * character in the Unicode Private Use Area, starting at U+E000. Icon consumers read three things
 * from a constant: key() gives a hyphenated lookup string derived from the constant name,
 * character() gives the code point, and supportsRtl() returns the flag set at construction.
 * PBModule returns values() as the font's character set, so every constant declared here is
 * exposed through that module.
 */
package com.joanzapata.iconify.fonts;

import com.joanzapata.iconify.Icon;

/**
 * beldara-icons font family.
 *
 */
public enum PBIcons implements Icon {

    /**
     * Each constant passes only its character, so it goes through the one-argument constructor and
     * gets supportsRtl true. The constant name, not the character, decides the key, so renaming a
     * constant changes the string callers look it up by.
     */
    adp('\ue000'),
    airplane('\ue001'),
    app('\ue002'),
    archive('\ue003'),
    arrow_down('\ue004'),
    arrow_left('\ue005'),
    arrow_right('\ue006'),
    arrow_up('\ue007'),
    assistant('\ue008'),
    assistant_to('\ue009'),
    asterisk('\ue00a'),
    at('\ue00b'),
    atom('\ue00c'),
    ban('\ue00d'),
    bar_chart('\ue00e'),
    bell('\ue00f'),
    bell_off('\ue010'),
    book('\ue011'),
    bookmark('\ue012'),
    branches('\ue013'),
    briefcase('\ue014'),
    buildings('\ue015'),
    cake('\ue016'),
    calendar('\ue017'),
    calendar_add('\ue018'),
    calendar_time('\ue019'),
    camera('\ue01a'),
    caret_down('\ue01b'),
    caret_left('\ue01c'),
    caret_right('\ue01d'),
    caret_up('\ue01e'),
    carets_down('\ue01f'),
    carets_left('\ue020'),
    carets_right('\ue021'),
    carets_up('\ue022'),
    chat('\ue023'),
    check('\ue024'),
    check_circle('\ue025'),
    checkbox('\ue026'),
    checkbox_off('\ue027'),
    chevron_down('\ue028'),
    chevron_left('\ue029'),
    chevron_right('\ue02a'),
    chevron_up('\ue02b'),
    clipboard('\ue02c'),
    clock('\ue02d'),
    cobot('\ue02e'),
    coffee('\ue02f'),
    comment('\ue030'),
    comments('\ue031'),
    controls('\ue032'),
    corner_down_left('\ue033'),
    corner_down_right('\ue034'),
    corner_up_left('\ue035'),
    corner_up_right('\ue036'),
    credit_card('\ue037'),
    crop('\ue038'),
    crosshair('\ue039'),
    cut('\ue03a'),
    dashboard('\ue03b'),
    department('\ue03c'),
    desktop('\ue03d'),
    direct_reports('\ue03e'),
    directory('\ue03f'),
    dotted_lines('\ue040'),
    download('\ue041'),
    download_cloud('\ue042'),
    drag('\ue043'),
    duplicate('\ue044'),
    envelope('\ue045'),
    export('\ue046'),
    eye('\ue047'),
    eye_off('\ue048'),
    facebook('\ue049'),
    field_custom('\ue04a'),
    field_private('\ue04b'),
    file('\ue04c'),
    file_csv('\ue04d'),
    file_doc('\ue04e'),
    file_pdf('\ue04f'),
    file_table('\ue050'),
    file_text('\ue051'),
    file_xls('\ue052'),
    file_zip('\ue053'),
    filter('\ue054'),
    flag('\ue055'),
    gear('\ue056'),
    github('\ue057'),
    globe('\ue058'),
    google('\ue059'),
    gravatar('\ue05a'),
    grid('\ue05b'),
    group('\ue05c'),
    heart('\ue05d'),
    home('\ue05e'),
    id('\ue05f'),
    image('\ue060'),
    /**
     * The key keeps the prefix because key() only swaps underscores: icon_import becomes
     * icon-import, not import.
     */
    icon_import('\ue061'),
    info('\ue062'),
    key('\ue063'),
    laptop('\ue064'),
    layers('\ue065'),
    light_bulb('\ue066'),
    line_chart('\ue067'),
    link('\ue068'),
    linkedin('\ue069'),
    list('\ue06a'),
    location_pin('\ue06b'),
    lock_closed('\ue06c'),
    lock_open('\ue06d'),
    login('\ue06e'),
    logout('\ue06f'),
    map('\ue070'),
    megaphone('\ue071'),
    menu('\ue072'),
    minus('\ue073'),
    minus_circle('\ue074'),
    mobile('\ue075'),
    move('\ue076'),
    number('\ue077'),
    okta('\ue078'),
    onelogin('\ue079'),
    org_chart('\ue07a'),
    out_of_office('\ue07b'),
    overflow_x('\ue07c'),
    overflow_y('\ue07d'),
    palm_tree('\ue07e'),
    paper_plane('\ue07f'),
    paperclip('\ue080'),
    /**
     * Declaration order, not code point order, sets the order of values(): paragraph sits between
     * paperclip and pencil even though its code point, U+E121, is higher than theirs.
     */
    paragraph('\ue121'),
    pencil('\ue081'),
    pencil_paper('\ue082'),
    people('\ue083'),
    person('\ue084'),
    phone('\ue085'),
    pie_chart('\ue086'),
    pingone('\ue087'),
    placeholder('\ue088'),
    plug('\ue089'),
    plus('\ue08a'),
    plus_circle('\ue08b'),
    power('\ue08c'),
    printer('\ue08d'),
    question('\ue08e'),
    repeat('\ue08f'),
    reports_to('\ue090'),
    ribbon('\ue091'),
    rotate('\ue092'),
    save('\ue093'),
    search('\ue094'),
    search_circle('\ue095'),
    share('\ue096'),
    shield('\ue097'),
    sick('\ue098'),
    sign('\ue099'),
    slack('\ue09a'),
    smiley_face('\ue09b'),
    sms('\ue09c'),
    star('\ue09d'),
    support('\ue09e'),
    icon_switch('\ue09f'),
    tablet('\ue100'),
    tack('\ue101'),
    tag('\ue102'),
    icon_text('\ue103'),
    thumbs_down('\ue104'),
    thumbs_up('\ue105'),
    times('\ue106'),
    times_circle('\ue107'),
    trash('\ue108'),
    trophy('\ue109'),
    twitter('\ue10a'),
    upload('\ue10b'),
    upload_cloud('\ue10c'),
    user('\ue10d'),
    user_circle('\ue10e'),
    users('\ue10f'),
    vin_diagram('\ue110'),
    warning('\ue111'),
    whos_who('\ue112'),
    wifi('\ue113'),
    window_max('\ue114'),
    window_min('\ue115'),
    window_new('\ue116'),
    wrench('\ue117'),
    sort('\ue118'),
    play('\ue119'),
    shield_double('\ue11a'),
    shield_sindle('\ue11b'),
    sunrise('\ue11c'),
    triangle_down('\ue11d'),
    triangle_left('\ue11e'),
    triangle_right('\ue11f'),
    triangle_up('\ue120'),
    applause('\ue123');

    /**
     * Fixed at construction and returned unchanged by character().
     */
    private final char character;
    private final boolean supportsRtl;

    /**
     * Delegates with supportsRtl set to true, which is the path every constant in this enum takes.
     */
    PBIcons(char character) {
        this(character, true);
    }

    /**
     * Stores both values; as an enum constructor it runs once per constant when the class
     * initializes, and the final fields never change afterwards.
     */
    PBIcons(char character, boolean supportsRtl) {
        this.character = character;
        this.supportsRtl = supportsRtl;
    }

    /**
     * Builds the key on each call by replacing every underscore in the constant name with a
     * hyphen, so arrow_down gives arrow-down and calendar_time gives calendar-time. Java
     * identifiers cannot contain hyphens, so the mapping is reversible and no two constants can
     * share a key.
     */
    @Override public String key() {
        return name().replace('_', '-');
    }

    @Override public char character() {
        return character;
    }

    @Override public boolean supportsRtl() {
        return supportsRtl;
    }
}
