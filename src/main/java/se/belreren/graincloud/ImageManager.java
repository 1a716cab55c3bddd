/*
 * Maps free-text names such as equipment types, crops, process states, country codes, maker and
 * reseller keys and status colors to icon ids from R.drawable or to logo file names. Each method
 * upper-cases and trims its input, then looks it up in a string switch, so matching ignores case
 * and surrounding whitespace. The methods share no state and can be called in any order. They
 * differ on a miss: getImage and getCropIcon fall back to a generic icon, three methods return 0,
 * and getEquipmentLogo returns null.
 */
package se.belreren.graincloud;

/**
 * Holds only static lookup methods and no fields, so nothing needs to be created or set up before
 * use.
 */
public class ImageManager {
    /**
     * Resolves any name to an icon id and never returns 0: every path ends in a matching case or
     * in the ic_other_equipment fallback. Several spellings often share one icon; "CROP_WHEAT",
     * "VETE" and "WHEAT" all give ic_wheat.
     */
    public static int getImage(String name) {
        // The null test is what keeps toUpperCase from throwing. The other excluded strings would
        // reach the fallback anyway, since no case matches them. The test runs before trimming, so
        // "  " passes here, trims to "" and also ends at the fallback.
        if (name != null && name.equals("") == false && name.equals("null") == false && name.equals("-") == false) {
            // Case-insensitive match: " Fan " becomes "FAN" and returns ic_fan. Letters such as Å
            // and Ö are upper-cased too, so "åkerbönor" matches "ÅKERBÖNOR".
            switch (name.toUpperCase().trim()) {
                case "FAN":
                case "RECIRCULATIONFAN":
                case "EXHAUSTAIRFAN":
                case "MAINFAN":
                case "COOLINGFAN":
                case "COOLINGFAN (GRAINDRYER)":
                case "AERATIONFAN":
                case "AERATIONFAN (STORAGE)":
                case "FLUEGASFAN":
                case "OTHERFANTYPE":
                    return R.drawable.ic_fan;
                case "HEATING":
                case "DIRECTFIREDHEATING":
                case "RADIATOR":
                case "INDIRECTHEATER":
                    return R.drawable.ic_heater3;
                case "DCREMOVER (ELEVATOR)":
                case "DCREMOVER":
                    return R.drawable.ic_dc_remover;
                case "WEIGHT":
                    return R.drawable.ic_weight;
                case "CROPUNIVERSAL":
                    return R.drawable.ic_crop;
                // These crop groups repeat those in getCropIcon, but an unknown crop here gets
                // ic_other_equipment, not ic_crop. A new crop has to be added to both switches, or
                // the two methods will give different icons for it.
                case "CROP_BARLEY":
                case "KORN":
                case "BARLEY":
                    return R.drawable.ic_barley;
                case "CROP_BEANS":
                case "BROAD BEAN":
                case "ÅKERBÖNOR":
                case "BÖNOR":
                case "BEANS":
                    return R.drawable.ic_broad_bean;
                case "CROP_FLAX":
                case "LIN":
                case "FLAX":
                    return R.drawable.ic_flax;
                case "CROP_MAIZE":
                case "MAJS":
                case "CORN":
                    return R.drawable.ic_corn;
                case "CROP_OATS":
                case "HAVRE":
                case "OATS":
                    return R.drawable.ic_oat;
                case "CROP_PEAS":
                case "ÄRTER":
                case "PEAS":
                    return R.drawable.ic_peas;
                case "CROP_RAPE":
                case "RAPS":
                case "RAPE":
                    return R.drawable.ic_rape;
                case "CROP_RYE":
                case "RÅG":
                case "RYE":
                    return R.drawable.ic_rye;
                case "CROP_SUNFLOWER":
                case "SUNFLOWER":
                case "SOLROS":
                    return R.drawable.ic_sunflower;
                case "CROP_WHEAT":
                case "VETE":
                case "WHEAT":
                    return R.drawable.ic_wheat;
                case "POTATIS":
                case "POTATO":
                    return R.drawable.ic_potato;
                case "SUGAR BEAT":
                case "SOCKERBETOR":
                    return R.drawable.ic_sugar_beat;
                case "PROCESS":
                    return R.drawable.ic_process;
                case "DRYER":
                case "TORK":
                    return R.drawable.ic_dryer;
                case "CONTINUOUS":
                    return R.drawable.ic_continuous_dryer;
                case "BATCHDRYER":
                    return R.drawable.ic_batch_dryer;
                case "ASPIRATOR":
                case "OTHER":
                    return R.drawable.ic_other_equipment;
                case "HISTORY":
                    return R.drawable.ic_history_gray;
                case "ALARM":
                    return R.drawable.ic_alert;
                case "QUEUEFILLING":
                case "QUEUEFILL":
                    return R.drawable.ic_queue_filling;
                case "QUEUEDRAINING":
                case "QUEUEDRAIN":
                    return R.drawable.ic_queue_draining;
                case "DRYING":
                    return R.drawable.ic_drying;
                case "LOADING":
                    return R.drawable.ic_loading;
                case "UNLOADING":
                    return R.drawable.ic_unloading;
                case "OTHERSTORAGE":
                // STORAGE and HOPPER, handled in separate groups, both return ic_bin. An id
                // therefore does not tell the category apart, and code that needs the category
                // must keep the name.
                case "STORAGE":
                    return R.drawable.ic_bin;
                case "FLATSTORAGE":
                    return R.drawable.ic_flat_storage;
                case "HOPPER":
                case "HOPPERBIN":
                    return R.drawable.ic_bin;
                case "WET HOPPER":
                case "WETBIN":
                    return R.drawable.ic_bin_wet;
                case "BUFFERSTORAGE":
                case "BUFFER STORAGE":
                    return R.drawable.ic_bin_buffer;
                // Two later groups, INLASTNINGSGROP and INLASTNINGSFICKA, return the same ids as
                // this group and the next one. Changing one drawable here does not change the
                // other key that shares it.
                case "RECEIVINGPIT":
                case "LOADINGHOPPER":
                case "LOADING TRENCH":
                    return R.drawable.ic_bin_grop;
                case "MUCKING HOPPER":
                case "BULKLOADINGBIN":
                    return R.drawable.ic_bin_loading;
                case "AERATIONBIN":
                    return R.drawable.ic_bin_dry;
                case "CHAINELEVATOR":
                case "BELTBUCKET":
                case "ELEVATOR":
                    return R.drawable.ic_elevator;
                case "TOPCONVEYOR":
                case "TOPPTRANSPORTÖR":
                case "TRANSPORTÖR":
                case "SWEEPAUGER":
                case "CONVEYOR":
                    return R.drawable.ic_transporter;
                case "INCLINEDTOPCONVEYOR":
                case "INCLINEDDISCHARGECONVEYOR":
                    return R.drawable.ic_inclined_top_conveyor;
                case "TRENCHINTAKECONVEYOR":
                case "TRENCHINTAKE":
                    return R.drawable.ic_trench_intake;
                case "BELTCONVEYOR":
                    return R.drawable.ic_belt_conveyor;
                case "BOTTENSTRANSPORTÖR":
                case "BOTTOMCONVEYOR":
                    return R.drawable.ic_bottom_conveyor;
                case "FLOWRETURNCONVEYOR":
                    return R.drawable.ic_flow_return_conveyor;
                case "CURVEDTOPCONVEYOR":
                    return R.drawable.ic_curved_top_conveyor;
                case "TUBEAUGER":
                case "RÖRSKRUV":
                case "UTROUGHAUGER":
                case "UTHROUGHAUGER":
                    return R.drawable.ic_screw;
                case "INLASTNINGSFICKA":
                    return R.drawable.ic_bin_loading;
                case "INLASTNINGSGROP":
                    return R.drawable.ic_bin_grop;
                case "UTLASTNINGSFICKA":
                    return R.drawable.ic_bin_unloading;
                case "SWEEPCONVEYOR":
                    return R.drawable.ic_sweep_conveyor;
                case "MOVING":
                case "MOVEMENT":
                    return R.drawable.ic_move;
                case "CLEANING":
                    return R.drawable.ic_clean;
                case "THERMOMETER":
                case "TEMPERATURE":
                    return R.drawable.ic_thermometer;
                case "WATER":
                    return R.drawable.ic_water;
                case "OUTDOOR BIN":
                case "SILO":
                    return R.drawable.ic_silo;
                case "PLAN STORAGE":
                    return R.drawable.ic_planlager;
                case "PRODUCTSHEET":
                    return R.drawable.ic_productsheet;
                case "ASSEMBLYINSTRUCTION":
                    return R.drawable.ic_assemblyinstructions;
                case "SERVICEBLUE":
                case "CAREINSTRUCTION":
                    return R.drawable.ic_wrench;
                case "ELECTRICALCONNECTION":
                    return R.drawable.ic_electricalconnection;
                case "POWER":
                    return R.drawable.ic_power;
                case "TREND_UP":
                    return R.drawable.ic_trending_up_black_24dp;
                case "SOLUTION":
                    return R.drawable.ic_solution;
                // Country and language codes
                case "AT":
                // Every listed two-letter code returns the same ic_flag, so the id shows only that
                // the name was a code, not which one. A code missing from the list, for example
                // "US", gets ic_other_equipment.
                case "BA":
                case "BE":
                case "BG":
                case "BY":
                case "CH":
                case "CZ":
                case "DA":
                case "DK":
                case "DE":
                case "EE":
                case "EN":
                case "ES":
                case "FI":
                case "FR":
                case "GB":
                case "GR":
                case "HR":
                case "HU":
                case "IE":
                case "IT":
                case "KZ":
                case "LT":
                case "LV":
                case "NL":
                case "NO":
                case "PL":
                case "PT":
                case "RO":
                case "RS":
                case "RU":
                case "SE":
                case "SI":
                case "SK":
                case "UA":
                    return R.drawable.ic_flag;
            }
        }
        // Reached for null, for the excluded placeholder strings, and for any name no case
        // matches.
        return R.drawable.ic_other_equipment; //Default if not in the list
    }

    /**
     * Returns ic_crop both for null and for an unknown name, so the result is always a usable
     * drawable and never 0. Example: " råg" trims and upper-cases to "RÅG" and returns ic_rye,
     * while "Rice" returns ic_crop.
     */
    public static int getCropIcon(String cropName) {
        if (cropName != null) {
            switch (cropName.toUpperCase().trim()) {
                case "CROP_BARLEY":
                case "KORN":
                case "BARLEY":
                    return R.drawable.ic_barley;
                case "CROP_BEANS":
                case "BROAD BEAN":
                case "ÅKERBÖNOR":
                case "BÖNOR":
                case "BEANS":
                    return R.drawable.ic_broad_bean;
                case "CROP_FLAX":
                case "LIN":
                case "FLAX":
                    return R.drawable.ic_flax;
                case "CROP_MAIZE":
                case "MAJS":
                case "CORN":
                    return R.drawable.ic_corn;
                case "CROP_OATS":
                case "HAVRE":
                case "OATS":
                    return R.drawable.ic_oat;
                case "CROP_PEAS":
                case "ÄRTER":
                case "PEAS":
                    return R.drawable.ic_peas;
                case "CROP_RAPE":
                case "RAPS":
                case "RAPE":
                    return R.drawable.ic_rape;
                case "CROP_RYE":
                case "RÅG":
                case "RYE":
                    return R.drawable.ic_rye;
                case "CROP_SUNFLOWER":
                case "SUNFLOWER":
                case "SOLROS":
                    return R.drawable.ic_sunflower;
                case "CROP_WHEAT":
                case "VETE":
                case "WHEAT":
                    return R.drawable.ic_wheat;
                case "POTATIS":
                case "POTATO":
                    return R.drawable.ic_potato;
                case "SOCKERBETOR":
                case "SUGAR BEAT":
                    return R.drawable.ic_sugar_beat;
                // Catches every unknown crop, including "" and whitespace-only input once trimmed.
                // Only a null argument skips the switch and uses the return at the end.
                default:
                    return R.drawable.ic_crop;
            }
        }
        return R.drawable.ic_crop;
    }

    /**
     * Unlike its neighbours this method has no null check, so a null name throws
     * NullPointerException at toUpperCase. Callers must pass a non-null string. Only five exact
     * keys match, each to its own reseller logo drawable.
     */
    public static int getResellerLogo(String resellerName) {
        String resellername = resellerName.toUpperCase().trim();
        // 0 is the result when no case matches, so callers must test for 0 before using it as a
        // drawable.
        int resellerLogo = 0;
        // Each case ends in break. Removing one would let the value be overwritten by the next
        // case's logo.
        switch (resellername) {
            case "AKRON":
                resellerLogo = R.drawable.reseller_akron_logo;
                break;
            case "TORNUM":
                resellerLogo = R.drawable.reseller_tornum_logo;
                break;
            case "BDCS":
                resellerLogo = R.drawable.reseller_bdc_systems_logo;
                break;
            case "AGRI":
                resellerLogo = R.drawable.reseller_agriconsult_logo;
                break;
            case "MEPU":
                resellerLogo = R.drawable.reseller_mepu_logo;
                break;
        }
        return resellerLogo;
    }

    /**
     * Returns a logo drawable for a maker key, or 0 for null and unmatched names. The first five
     * keys are the same as getResellerLogo's but map to different drawables. "AGRI" also has a
     * long-form alias here that the reseller method does not accept, so the same name can resolve
     * in one method and fail in the other.
     */
    public static int getEquipmentImageDefault(String equName) {
        if (equName != null) {
            switch (equName.toUpperCase().trim()) {
                case "AKRON":
                    return R.drawable.akron_logo;
                case "TORNUM":
                    return R.drawable.tornum_logo;
                case "BDCS":
                    return R.drawable.bdc_logo;
                case "AGRI":
                case "AGRICONSULT":
                    return R.drawable.agri_logo;
                case "MEPU":
                    return R.drawable.mepu_logo;
                case "SKANDIA ELEVATOR":
                case "SKANDIA":
                    return R.drawable.skandia_logo;
                case "NU-WAY":
                    return R.drawable.nu_way_logo;
                case "SOBY":
                    return R.drawable.soby_logo;
                case "ZIEHL-ABEGG":
                    return R.drawable.ziehl_abegg_logo;
                case "TWISTER":
                    return R.drawable.twister_logo;
                case "LAW":
                    return R.drawable.law_logo;
                case "TECFLAM":
                    return R.drawable.tecflam;
                case "CHIEF":
                    return R.drawable.chief_logo;
                case "SVEGMA":
                    return R.drawable.svegma_logo;
                case "AIA":
                    return R.drawable.aia_logo;
                case "WESTEEL":
                    return R.drawable.westeel_logo;
                default:
                    return 0;
            }
        }
        return 0;
    }

    /**
     * Maps a status color string to a connection icon. Only the three exact seven-character
     * strings match after upper-casing, so "#b31921" works, but a value without '#', or with an
     * alpha suffix, returns 0. Null returns 0 too, so callers must handle 0 as "no icon".
     */
    public static int getStatusIcon(String color) {
        // Stays 0 unless a case sets it. This is also the value returned for null input.
        int drawableColor = 0;
        if (color != null) {
            switch (color.toUpperCase().trim()) {
                case "#3FA535":
                    drawableColor = R.drawable.ic_wifi;
                    break;
                case "#B65F19":
                    drawableColor = R.drawable.ic_wifi_warning;
                    break;
                case "#B31921":
                    drawableColor = R.drawable.ic_wifi_offline;
                    break;
            }
        }
        return drawableColor;
    }

    /**
     * Returns an image file name rather than a resource id. Each name is the matching
     * getEquipmentImageDefault drawable name plus ".jpg". This switch has one key more than that
     * method. There is no null check, so a null name throws NullPointerException.
     */
    public static String getEquipmentLogo(String name) {
        switch (name.toUpperCase().trim()) {
            case "AKRON":
                return "akron_logo.jpg";
            case "TORNUM":
                return "tornum_logo.jpg";
            case "BDCS":
                return "bdc_logo.jpg";
            case "AGRI":
            case "AGRICONSULT":
                return "agri_logo.jpg";
            case "MEPU":
                return "mepu_logo.jpg";
            case "SKANDIA ELEVATOR":
            case "SKANDIA":
                return "skandia_logo.jpg";
            case "NU-WAY":
                return "nu_way_logo.jpg";
            case "SOBY":
                return "soby_logo.jpg";
            case "ZIEHL-ABEGG":
                return "ziehl_abegg_logo.jpg";
            case "TWISTER":
                return "twister_logo.jpg";
            case "LAW":
                return "law_logo.jpg";
            case "TECFLAM":
                return "tecflam.jpg";
            case "CHIEF":
                return "chief_logo.jpg";
            case "SVEGMA":
                return "svegma_logo.jpg";
            case "AIA":
                return "aia_logo.jpg";
            case "WESTEEL":
                return "westeel_logo.jpg";
            case "GRAINCLOUD":
                return "graincloud_logo.jpg";
            // Unknown names return null, not a default file, so callers must check before building
            // a path or loading the image.
            default:
                return null;
        }
    }
}
