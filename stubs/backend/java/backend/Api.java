/*
 * Backend stand-in (test code, not part of the app): the API routes of Backend.java. Every reply is
 * built from the data in memory (stubs/backend/data.json); every POST changes that data so that the
 * next GET shows it. Paths are relative to /api/1.5.0/ and already decoded. To add a route, add one
 * line to register() (b.route(METHOD, "path/{param}/…", this::handler)) and a handler below.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Holds one handler per route. Each takes a Backend.Req and returns a JSON element, a plain string
 * or null as the reply. The Req gives path parameters through p, the parsed body through obj or
 * body, the calling user as a JSON object, the language, and the segments a trailing * matched
 * through rest. Handlers read and change the objects that b.data() holds, and the helpers at the
 * end do all collection lookups.
 */
class Api {
    /**
     * A crop whose plantRef equals this id belongs to no single facility: facilityCrops lists it
     * for every facility. saveCrop edits it only when the posted plantRef is this same id.
     */
    static final String SHARED = "00000000-0000-0000-0000-000000000000";
    /**
     * Every handler reaches the data through data(), so a change made by a POST is what the next
     * GET on the same backend reads.
     */
    private final Backend b;

    private Api(Backend b) { this.b = b; }

    /**
     * Binds one Api to the backend and maps each method and path pattern to a handler. A {name}
     * segment comes back through r.p(name), and a trailing * lets further segments through into
     * r.rest. Several patterns share one handler, so that handler must cope with a parameter that
     * one of its routes lacks, as bins does with order.
     */
    static void register(Backend backend) {
        Api a = new Api(backend);
        Backend b = backend;
        // facilities and overview
        b.route("GET", "plant", a::plants);
        b.route("POST", "postfreeplant", a::saveFacility);
        b.route("GET", "plant/getoverviewstatus/{fid}", a::overview);
        b.route("GET", "plant/getoverviewdetails/{id}/{kind}", a::overviewDetail);
        b.route("GET", "plant/getoverviewdetailssheet/{id}/equipment", a::equipmentSheet);
        b.route("GET", "plant/getDrainWayHoppers/{fid}/content", a::hoppers);
        b.route("GET", "plant/getdryingprocessoverview/{fid}", a::dryingList);
        // Replies the text "true" or "false": the facility's remoteControl flag. It is false both
        // when the flag is unset and when the facility id is unknown.
        b.route("GET", "plant/remotecontrolenabled/{fid}", r -> String.valueOf(a.facilityOf(r).map(f -> bool(f, "remoteControl")).orElse(false)));
        b.route("GET", "alarm/acknowledgeplant/{fid}", a::acknowledgeAll);
        b.route("GET", "alarm/acknowledge/{id}", a::acknowledge);
        // equipment and bins
        b.route("GET", "equipment/getByPlantId/all/{fid}", a::equipmentList);
        b.route("GET", "equipment/{id}", a::binContent);
        b.route("GET", "equipment2/{id}", a::binContent);
        b.route("POST", "saveequipment", a::saveEquipment);
        b.route("GET", "elevatorvaluesets/*", a::elevatorValuesets);
        b.route("GET", "grainquantity/GetByPlantId/{fid}/{order}", a::bins);
        b.route("POST", "grainqty", a::saveBinContent);
        // Same handler as the grainquantity route above, but without {order}, so r.p("order") is
        // null here.
        b.route("GET", "cropcontainer/GetByPlantId/{fid}", a::bins);
        // crops and fields
        b.route("GET", "crop/GetByPlantId/{fid}/{order}", a::cropsInStorage);
        // With two segments the crop segment carries "name,species". With the owner segment below,
        // it carries the name alone and species is not filtered. cropInStorage tells the two forms
        // apart by whether owner is null.
        b.route("GET", "crop/{fid}/{crop}", a::cropInStorage);
        b.route("GET", "crop/{fid}/{crop}/{owner}", a::cropInStorage);
        b.route("GET", "valuesetFacilityCropWeight/{fid}", a::facilityCrops);
        b.route("GET", "valuesetFacilityCropWeight/{fid}/{withWeight}", a::facilityCrops);
        b.route("GET", "valuesetFacilityFields/{fid}", a::fields);
        // Replies with the cropCatalogue collection as stored, not limited to the facility.
        b.route("GET", "valuesetCrop/volumeWeight", r -> a.list("cropCatalogue"));
        b.route("POST", "postValuesetFacilityCrop", a::saveCrop);
        b.route("POST", "postValuesetFacilityField", a::saveField);
        // drying reports
        b.route("GET", "getdryingprocessdetails/{id}", a::dryingRecord);
        b.route("GET", "getdryingprocessdetailsheetnew2/{id}", a::dryingSheet);
        b.route("GET", "getdryingprocessdetailsinglegraphsheet/{id}/{kind}/*", a::dryingGraphSheet);
        b.route("POST", "watercontent", a::saveWaterContent);
        b.route("POST", "dryingapportion", a::saveDryingCrop);
        // manual intakes
        b.route("GET", "graindata/getByPlantId/{fid}/all", a::intakes);
        b.route("GET", "loadingdata/getByPlantId/{fid}/all/latest", a::intakeHistory);
        b.route("POST", "updateloadedgraindata", a::updateIntakes);
        b.route("POST", "loadingdata", a::newIntake);
        // elevator-scale loadings
        b.route("GET", "loadingdata/getByPlantIdAsSheet/{fid}/*", r -> a.loadingSheet(r, "IN", "default_settings_loading"));
        b.route("GET", "unloadingdata/getByPlantIdAsSheet/{fid}/*", r -> a.loadingSheet(r, "OUT", "default_settings_unloading"));
        b.route("GET", "internaldata/getByPlantIdAsSheet/{fid}/*", r -> a.loadingSheet(r, "UNDEFINED", "default_settings_other"));
        b.route("GET", "loadingdata/{id}", a::loading);
        b.route("POST", "postloadingdata", a::saveLoading);
        b.route("POST", "postloadingdatalist", a::saveLoadings);
        b.route("GET", "storedsettings/{fid}/{type}", a::storedSettings);
        b.route("POST", "storedsettings", a::saveStoredSettings);
        b.route("GET", "balance/{fid}/{dried}", a::balance);
        // harvest year
        b.route("GET", "currentharvestyear/{fid}", a::harvestYear);
        b.route("POST", "createharvestyear", a::createHarvestYear);
        // remote handling
        b.route("GET", "remotehandling/onoffmachines/{fid}", r -> a.remotes(r, false));
        b.route("GET", "remotehandling/transportmachines/{fid}", r -> a.remotes(r, true));
        b.route("GET", "remotehandling/onoffmachine/{id}", a::remote);
        b.route("GET", "remotehandling/transportmachine/{id}", a::remote);
        // All three post a machine body. updateRemote applies whichever of state, runtime and
        // parameters it carries, so one handler serves them all.
        b.route("POST", "remotehandling/onoffmachineupdate", a::updateRemote);
        b.route("POST", "remotehandling/transportupdatestate", a::updateRemote);
        b.route("POST", "remotehandling/transportupdateparam", a::updateRemote);
        // notifications
        b.route("GET", "notificationSettings/{device}/FCM", a::notificationSettings);
        // Unregistering stores a mask of 0 for the device instead of removing it.
        b.route("POST", "registerPushNotification/*", r -> a.registerDevice(r, true));
        b.route("POST", "unRegisterPushNotification/*", r -> a.registerDevice(r, false));
        // user
        b.route("PUT", "user/newpassword", a::newPassword);
        // terminology and value lists
        b.openRoute("GET", "terminology/{lang}", a::terminology);
        b.route("GET", "terminologycountries/*", r -> a.valueset("countries"));
        b.route("GET", "terminologycurrencies/*", r -> a.valueset("currencies"));
        // The lang segment is not read; the value list is picked by type alone.
        b.route("GET", "terminologysubtypes/{lang}/{type}", r -> a.valueset(r.p("type")));
        b.route("GET", "terminologyvalueset/{name}", r -> a.valueset(r.p("name")));
    }

    // ---- facilities -------------------------------------------------------------------------------

    private static final String[] PLANT_KEYS = {"id", "name", "description", "type", "status", "lastConnect",
            "reportingKey", "languageCode", "resellerName", "currency", "address", "reseller", "capabilities"};

    /**
     * Lists only facilities whose users array holds the caller's id. Each carries the PLANT_KEYS
     * fields, null where the facility lacks one. Its users are expanded from ids to user objects,
     * and an id with no matching user is skipped.
     */
    Object plants(Backend.Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject f : all("facilities", f -> sees(r.user, f))) {
            JsonObject p = pick(f, PLANT_KEYS);
            JsonArray users = new JsonArray();
            for (JsonElement id : Backend.arr(f, "users")) {
                JsonObject u = find("users", "id", id.getAsString());
                if (u != null) {
                    // The deep copy matters: removing password from the stored user itself would
                    // drop it from the data for every later request.
                    JsonObject c = u.deepCopy();
                    c.remove("password");
                    users.add(c);
                }
            }
            p.add("users", users);
            out.add(p);
        }
        return out;
    }

    /**
     * Replies {success:false} without any change unless the facility exists and the caller is one
     * of its users. Name and resellerName are overwritten whenever sent, even as an empty string.
     * Street, zipcode and city go into the address, which is created when the facility has none.
     */
    Object saveFacility(Backend.Req r) {
        JsonObject body = r.obj(), res = new JsonObject();
        JsonObject f = find("facilities", "id", s(body, "id"));
        res.addProperty("success", f != null && sees(r.user, f));
        if (!res.get("success").getAsBoolean()) return res;
        setIf(f, "name", s(body, "name"));
        setIf(f, "resellerName", s(body, "resellerName"));
        // Currency, unlike name, is left alone when sent empty.
        if (s(body, "currency") != null && !s(body, "currency").isEmpty()) f.addProperty("currency", s(body, "currency"));
        JsonObject address = f.has("address") ? f.getAsJsonObject("address") : new JsonObject();
        for (String k : new String[]{"street", "zipcode", "city"}) setIf(address, k, s(body, k));
        // The country arrives as text. code() turns a text found in the countries value list, by
        // code or by any language's terminology text, into its code. It keeps the text unchanged
        // when nothing matches.
        if (s(body, "country") != null) address.addProperty("country", code("countries", s(body, "country")));
        // Re-adding attaches a newly created address; an existing one is replaced by itself.
        f.add("address", address);
        return res;
    }

    /**
     * Builds the facility's status header and one overview_list of rows in a fixed order: open
     * alarms, then dryings, then moving processes, then equipment that has a status_type. The
     * status icon takes its alarm colour as soon as one alarm of the facility is unacknowledged.
     * An unknown facility still gets a reply, with null timestamps.
     */
    Object overview(Backend.Req r) {
        String fid = r.p("fid");
        JsonObject f = find("facilities", "id", fid), o = new JsonObject();
        List<JsonObject> open = all("alarms", a -> fid.equals(s(a, "PlantRef")) && !bool(a, "acknowledged"));
        o.addProperty("status_timestamp", f == null ? null : s(f, "lastConnect"));
        o.addProperty("status_icon", open.isEmpty() ? "#3FA535" : "#B31921");
        // The last run is the greatest TimeStart in plain text order, which is time order only
        // while every stamp has the same ISO shape and offset. With no loading it stays null and
        // ELVColor takes its other value.
        String lastRun = forPlant("loadings", fid).asList().stream().map(e -> s(e.getAsJsonObject(), "TimeStart"))
                .filter(Objects::nonNull).max(Comparator.naturalOrder()).orElse(null);
        o.addProperty("ELVPingTimestamp", f == null ? null : s(f, "lastConnect"));
        o.addProperty("ELVLastRun", lastRun);
        o.addProperty("ELVColor", lastRun == null ? "#B65F19" : "#3FA535");
        JsonArray list = new JsonArray();
        for (JsonObject a : open) {
            JsonObject eq = find("equipment", "Id", s(a, "equipmentId"));
            // row() fills the type fields from the alarm's equipment, or uses OtherEquipment when
            // equipmentId names none. The fields set after it override row's defaults.
            JsonObject row = row(s(a, "id"), "ALARM", "ALARM", eq, r.lang);
            row.addProperty("sublabel", s(a, "alarm_reason"));
            row.addProperty("status", "ALARM");
            row.addProperty("status_sub", s(a, "alarm_type"));
            row.addProperty("status_label", tr("overview_larm", r.lang));
            row.addProperty("prio", s(a, "prio"));
            list.add(row);
        }
        for (JsonObject d : all("dryings", d -> fid.equals(s(d, "PlantRef")))) {
            boolean running = "RUNNING".equals(s(d, "Status"));
            // A drying whose Status is anything but RUNNING is shown as DONE.
            JsonObject row = row(s(d, "ID"), running ? "ONGOING" : "DONE", "DRYING", find("equipment", "Id", s(d, "DryerId")), r.lang);
            row.addProperty("sublabel", join(s(d, "Crop"), s(d, "Species")));
            row.addProperty("status", s(d, "Status"));
            row.addProperty("status_label", tr(running ? "detail_drying" : "overview_done", r.lang));
            list.add(row);
        }
        for (JsonObject m : all("moving", m -> fid.equals(s(m, "PlantRef")))) {
            JsonObject from = find("equipment", "Id", s(m.getAsJsonObject("from"), "bin"));
            JsonObject to = find("equipment", "Id", s(m.getAsJsonObject("to"), "bin"));
            JsonObject row = row(s(m, "id"), "ONGOING", "MOVING", from, r.lang);
            // The label joins the source and target bin names. The sublabel names the crop held in
            // the source bin, and is empty when that bin holds nothing.
            row.addProperty("label", s(from, "Name") + " → " + s(to, "Name"));
            row.addProperty("sublabel", cropName(contains(from)));
            row.addProperty("status", "RUNNING");
            row.addProperty("status_label", tr("detail_moving", r.lang));
            list.add(row);
        }
        // Only equipment with a status_type gets a row, which also keeps null out of the switch in
        // statusKey. The runtime object replaces the JSON null that row() put in runTimeDetails.
        for (JsonObject eq : all("equipment", e -> fid.equals(s(e, "PlantRef")) && s(e, "status_type") != null)) {
            JsonObject row = row(s(eq, "Id"), s(eq, "status_type"), "", eq, r.lang);
            row.addProperty("sublabel", s(eq, "Model"));
            row.addProperty("status", s(eq, "status"));
            row.addProperty("status_label", tr(statusKey(s(eq, "status_type")), r.lang));
            JsonObject rt = new JsonObject();
            rt.add("RuntimeMinutes", runtime(eq));
            rt.add("StartStop", eq.get("StartStop"));
            row.add("runTimeDetails", rt);
            list.add(row);
        }
        o.add("overview_list", list);
        return o;
    }

    /**
     * Common shape of every overview row. With no equipment the typeCode is OtherEquipment,
     * translated through tr like any code, and subType, subTypeCode and label are empty strings.
     * runTimeDetails starts as JSON null and only equipment rows fill it.
     */
    private JsonObject row(String id, String statusType, String processType, JsonObject eq, String lang) {
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("status_type", statusType);
        row.addProperty("process_type", processType);
        String type = eq == null ? "OtherEquipment" : s(eq, "TypeCode");
        row.addProperty("type", tr(type, lang));
        row.addProperty("typeCode", type);
        row.addProperty("subType", eq == null ? "" : tr(s(eq, "SubtypeCode"), lang));
        row.addProperty("subTypeCode", eq == null ? "" : s(eq, "SubtypeCode"));
        row.addProperty("label", eq == null ? "" : s(eq, "Name"));
        row.add("runTimeDetails", JsonNull.INSTANCE);
        return row;
    }

    /**
     * Maps a status_type to a terminology code. RUNNING and SERVICE each have their own; any other
     * value, such as STOPPED, reads as not running. A null argument would throw in the switch, so
     * callers pass only present values.
     */
    private static String statusKey(String statusType) {
        switch (statusType) {
            case "RUNNING": return "detail_on";
            case "SERVICE": return "detail_service";
            default: return "detail_not_running";
        }
    }

    /**
     * kind is matched case-insensitively, and any kind but alarm, drying or moving is looked up as
     * equipment. An unknown id yields an empty object rather than null.
     */
    Object overviewDetail(Backend.Req r) {
        String id = r.p("id");
        switch (r.p("kind").toLowerCase()) {
            case "alarm": return alarmDetail(find("alarms", "id", id), r.lang);
            case "drying": return dryingDetail(find("dryings", "ID", id), r.lang);
            case "moving": return movingDetail(find("moving", "id", id), r.lang);
            default: return equipmentDetail(find("equipment", "Id", id), r.lang);
        }
    }

    /**
     * Copies type, reason, timestamp and prio as stored. It then adds the equipment's name and
     * translated type (both null when the equipment is unknown), the process, the stored solution
     * fields, and the history of every alarm on the same equipment.
     */
    private JsonObject alarmDetail(JsonObject a, String lang) {
        JsonObject o = new JsonObject();
        if (a == null) return o;
        JsonObject eq = find("equipment", "Id", s(a, "equipmentId"));
        o.addProperty("id", s(a, "id"));
        for (String k : new String[]{"alarm_type", "alarm_reason", "timestamp", "prio"}) o.add(k, a.get(k));
        o.addProperty("machine", s(eq, "Name"));
        o.addProperty("type", eq == null ? null : tr(s(eq, "TypeCode"), lang));
        JsonObject process = new JsonObject();
        process.addProperty("process", s(a, "process"));
        process.addProperty("equipment", s(eq, "Name"));
        o.add("PROCESS", process);
        o.add("SOLUTION", pick(a, "solution_suggestion", "description"));
        o.add("LARM_HISTORY", alarmHistory(s(a, "equipmentId")));
        return o;
    }

    /**
     * Covers every alarm of the equipment, acknowledged or not and this one included, newest first
     * by timestamp text. acknowledged is sent as the text "true" or "false". A null equipmentId
     * matches the alarms that have none, since Objects.equals treats two nulls as equal.
     */
    private JsonArray alarmHistory(String equipmentId) {
        JsonArray h = new JsonArray();
        all("alarms", a -> Objects.equals(equipmentId, s(a, "equipmentId"))).stream()
                .sorted(Comparator.comparing((JsonObject a) -> s(a, "timestamp")).reversed())
                .forEach(a -> {
                    JsonObject e = pick(a, "alarm_type", "alarm_reason", "timestamp");
                    e.addProperty("acknowledged", String.valueOf(bool(a, "acknowledged")));
                    h.add(e);
                });
        return h;
    }

    /**
     * Builds the drying detail from the stored record. Times are given as seconds and as h:mm
     * labels, and remaining times and repetitions are fixed at zero. The TEMPERATURE, WATER and
     * WEIGHT groups map stored MIN, MAX, INITIAL and FINAL readings onto the names the detail
     * reads.
     */
    private JsonObject dryingDetail(JsonObject d, String lang) {
        JsonObject o = new JsonObject();
        if (d == null) return o;
        boolean running = "RUNNING".equals(s(d, "Status"));
        o.addProperty("id", s(d, "ID"));
        o.addProperty("sublabel", join(s(d, "Crop"), s(d, "Species")));
        o.addProperty("dryer", dryerName(d));
        o.addProperty("drying_type", s(d, "DryingProcessType"));
        o.addProperty("Status", s(d, "Status"));
        int dry = intOf(d, "DryingTimeMinutes"), cool = intOf(d, "CoolingTimeMinutes");
        // Minutes become seconds text and an h:mm label: 135 cooling minutes give "8100" and
        // "2:15". A missing value counts as 0, giving "0" and "0:00".
        o.addProperty("CoolingTimeCurr_s", String.valueOf(cool * 60));
        o.addProperty("CoolingTimeCurr_label", minutes(cool));
        o.addProperty("CoolingTimeRem_s", "0");
        o.addProperty("CoolingTimeRem_label", minutes(0));
        o.addProperty("DryingTimeCurr_s", String.valueOf(dry * 60));
        o.addProperty("DryingTimeCurr_label", minutes(dry));
        o.addProperty("DryingTimeRem_s", "0");
        o.addProperty("DryingTimeRem_label", minutes(0));
        o.addProperty("FillDrainModeAutomatic", "true");
        o.addProperty("RepetitionsRem", "0");
        o.addProperty("status_type", running ? "ONGOING" : "DONE");
        o.addProperty("status_label", tr(running ? "detail_drying" : "overview_done", lang));
        o.addProperty("process_type", "DRYING");
        o.addProperty("start", s(d, "StartTime"));
        o.addProperty("stop", s(d, "StopTime"));
        JsonObject t = new JsonObject(), w = new JsonObject(), kg = new JsonObject(), crop = new JsonObject();
        t.add("InitialWetAirTemp_C", d.get("WetAirTemp_C_MIN"));
        t.add("WetAirTemp_C", d.get("WetAirTemp_C_FINAL"));
        t.add("HotAirTemp_C", d.get("HotAirTemp_C_MAX"));
        w.add("InMoistActual_percent", d.get("InitialWater_percent"));
        w.add("WaterCurr_percent", d.get("WaterCurr_percent_FINAL"));
        // Actual outlet moisture and current moisture both come from the final reading, as the
        // current weight below comes from the final weight.
        w.add("OutMoistActual_percent", d.get("WaterCurr_percent_FINAL"));
        w.add("OutMoistTarget_percent", d.get("WaterContentSP_percent"));
        kg.add("InitialWeight_kg", d.get("WeightCurr_kg_INITIAL"));
        kg.add("FinalWeight_kg", d.get("WeightCurr_kg_FINAL"));
        kg.add("WeightCurr_kg", d.get("WeightCurr_kg_FINAL"));
        crop.addProperty("crop", s(d, "Crop"));
        crop.addProperty("species", s(d, "Species"));
        crop.addProperty("field", s(d, "Field"));
        crop.addProperty("loading_date", s(d, "StartTime"));
        o.add("TEMPERATURE", t);
        o.add("WATER", w);
        o.add("WEIGHT", kg);
        o.add("CROP", crop);
        o.add("QUEUE_FILLING", new JsonArray());
        o.add("QUEUE_DRAINING", new JsonArray());
        return o;
    }

    /**
     * The crop fields describe what the source bin holds. With an empty source they are null,
     * except crop, which cropName gives as an empty string. FROM and TO describe both ends.
     * EQUIPMENT lists each id of the record's equipment array, with a null status when no
     * equipment has that id.
     */
    private JsonObject movingDetail(JsonObject m, String lang) {
        JsonObject o = new JsonObject();
        if (m == null) return o;
        JsonObject from = find("equipment", "Id", s(m.getAsJsonObject("from"), "bin"));
        JsonObject c = contains(from);
        o.addProperty("id", s(m, "id"));
        o.addProperty("crop", cropName(c));
        o.addProperty("species", c == null ? null : cropSpecies(c));
        o.addProperty("field", s(c, "Field"));
        // fmtKg rounds and groups the weight: 12000.4 gives "12 000 kg".
        o.addProperty("weight", c == null ? null : fmtKg(dbl(c, "Weight")));
        o.addProperty("volume", c == null ? null : s(c, "Volume") + " m³");
        o.addProperty("status", "RUNNING");
        o.addProperty("status_type", "ONGOING");
        o.addProperty("status_label", tr("detail_moving", lang));
        o.addProperty("process_type", "MOVING");
        o.addProperty("start", s(m, "start"));
        o.addProperty("stop", s(m, "stop"));
        o.add("FROM", movingEnd(m.getAsJsonObject("from"), lang));
        o.add("TO", movingEnd(m.getAsJsonObject("to"), lang));
        JsonArray eqs = new JsonArray();
        for (JsonElement id : Backend.arr(m, "equipment")) {
            JsonObject eq = find("equipment", "Id", id.getAsString()), e = new JsonObject();
            e.addProperty("status", eq == null ? null : s(eq, "status"));
            e.addProperty("facilityName", s(eq, "Name"));
            eqs.add(e);
        }
        o.add("EQUIPMENT", eqs);
        return o;
    }

    private JsonObject movingEnd(JsonObject end, String lang) {
        // binType is the translated subtype and binCapacity the bin's Details Volume as text; both
        // are null for an unknown bin. The slide states come from the end record itself either
        // way.
        JsonObject bin = find("equipment", "Id", s(end, "bin")), o = new JsonObject();
        o.addProperty("binType", bin == null ? null : tr(s(bin, "SubtypeCode"), lang));
        o.addProperty("binName", s(bin, "Name"));
        o.addProperty("binCapacity", bin == null ? null : s(bin.getAsJsonObject("Details"), "Volume"));
        o.addProperty("upperSlideStatus", s(end, "upperSlideStatus"));
        o.addProperty("underSlideStatus", s(end, "underSlideStatus"));
        return o;
    }

    /**
     * Works on a deep copy, so removing the content, documents, queue slot and default transaction
     * type, and adding translated names and runtime, leaves the stored equipment as it was.
     */
    private JsonObject equipmentDetail(JsonObject eq, String lang) {
        if (eq == null) return new JsonObject();
        JsonObject o = eq.deepCopy();
        for (String k : new String[]{"Contains", "Documents", "Queueslotid", "DefaultTransactionType"}) o.remove(k);
        o.addProperty("Type", tr(s(eq, "TypeCode"), lang));
        o.addProperty("Subtype", s(eq, "SubtypeCode") == null ? null : tr(s(eq, "SubtypeCode"), lang));
        o.add("RuntimeMinutes", runtime(eq));
        o.add("LARM_HISTORY", alarmHistory(s(eq, "Id")));
        return o;
    }

    /** RuntimeMinutes with the rounded hours the app reads beside the minutes. */
    private static JsonObject runtime(JsonObject eq) {
        // The deep copy keeps the added HoursRounded keys out of the stored RuntimeMinutes. Each
        // of the five periods is written back as whole minutes (0 when missing), next to its hours
        // rounded half up: 90 minutes give 1.5 and so 2, and 89 minutes give 1.
        JsonObject rt = eq.has("RuntimeMinutes") ? eq.getAsJsonObject("RuntimeMinutes").deepCopy() : new JsonObject();
        for (String k : new String[]{"today", "week", "month", "year", "total"}) {
            int min = intOf(rt, k);
            rt.addProperty(k, min);
            rt.addProperty(k + "HoursRounded", Math.round(min / 60f));
        }
        Backend.arr(rt, "groupedWeekDay");
        return rt;
    }

    /**
     * Builds the equipment sheet as sections of cards: fixed facts, operating time and start
     * count, a BIN card for Storage equipment, and a manuals section only when there are
     * documents. An unknown id gives just its Id and empty Sections.
     */
    Object equipmentSheet(Backend.Req r) {
        JsonObject eq = find("equipment", "Id", r.p("id")), o = new JsonObject();
        o.addProperty("Id", r.p("id"));
        if (eq == null) {
            o.add("Sections", new JsonArray());
            return o;
        }
        o.addProperty("Title", s(eq, "Name"));
        o.addProperty("Subtitle", tr(s(eq, "TypeCode"), r.lang));
        o.addProperty("Icon", s(eq, "TypeCode"));
        o.addProperty("Image", eq.has("ProductData") ? s(eq.getAsJsonObject("ProductData"), "Image") : null);
        JsonArray sections = new JsonArray();
        JsonArray facts = new JsonArray();
        facts.add(content("detailheader_type", "translate", s(eq, "TypeCode")));
        facts.add(content("detailheader_subtype", "translate", s(eq, "SubtypeCode")));
        facts.add(content("detailheader_manufacturer", "label", s(eq, "Manufacturer")));
        facts.add(content("detailheader_model", "label", s(eq, "Model")));
        facts.add(content("detailheader_model_year", "label", s(eq, "ModelYear")));
        facts.add(content("detailheader_in_operation", "date", s(eq, "InOperSinceDate")));
        facts.add(content("detailheader_reseller", "label", s(eq, "Reseller")));
        facts.add(content("detailheader_DLR_order_number", "label", s(eq, "OrderNumber")));
        sections.add(section(null, null, card("CARD", facts)));
        JsonObject rt = runtime(eq);
        JsonArray run = new JsonArray();
        // runtime() always adds totalHoursRounded, so getAsInt finds it even when RuntimeMinutes
        // is absent; then the card reads "0 h".
        run.add(content("detailheader_operating_time", "label", rt.get("totalHoursRounded").getAsInt() + " h"));
        // A missing StartStop hands null to intOf, which reads it as 0 starts.
        run.add(content("equipment_starts", "label", String.valueOf(intOf(eq.getAsJsonObject("StartStop"), "total"))));
        sections.add(section("detailheader_operating_time", null, card("CARD", run)));
        if ("Storage".equals(s(eq, "TypeCode"))) {
            JsonObject bin = new JsonObject();
            bin.addProperty("Type", "BIN");
            bin.add("ExtraInfo", binRow(eq, r.lang));
            sections.add(section("detail_bin", null, bin));
        }
        JsonArray docs = new JsonArray();
        for (JsonElement e : Backend.arr(eq, "Documents")) {
            JsonObject doc = e.getAsJsonObject(), c = new JsonObject(), two = new JsonObject();
            c.addProperty("Icon", "pdf");
            c.addProperty("LabelTopLeft", s(doc, "Label"));
            c.addProperty("LabelBotLeft", s(doc, "File"));
            c.addProperty("LabelTopRight", "");
            c.addProperty("LabelBotRight", "PDF");
            // Each document's action is its file under docs/ on the backend's https base.
            c.addProperty("Action", b.httpsUrl() + "docs/" + s(doc, "File"));
            two.addProperty("Header", s(doc, "Label"));
            two.addProperty("Type", "2x2");
            two.add("Content", c);
            JsonArray one = new JsonArray();
            one.add(two);
            docs.add(card("CARD", one));
        }
        // section() with no cards gives an empty Cards array, which add then replaces with the
        // document cards.
        if (docs.size() > 0) {
            JsonObject manuals = section("detailheader_manual", null);
            manuals.add("Cards", docs);
            sections.add(manuals);
        }
        o.add("Sections", sections);
        return o;
    }

    /**
     * Gives one entry per Storage bin that holds something; empty bins are skipped. Crop and
     * species come from the crop catalogue; moisture, protein and volume are copied as stored.
     * Amount_Percent is the fill level from amount().
     */
    Object hoppers(Backend.Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject eq : bins(r.p("fid"))) {
            JsonObject c = contains(eq);
            if (c == null) continue;
            JsonObject h = new JsonObject();
            h.addProperty("ID", s(eq, "Id"));
            h.addProperty("Owner", s(c, "Owner"));
            h.addProperty("Name", s(eq, "Name"));
            h.addProperty("Crop", cropName(c));
            h.addProperty("Species", cropSpecies(c));
            h.add("ProteinContent_Percent", c.get("ProteinContent_Percent"));
            h.add("WaterContent_Percent", c.get("WaterContent_Percent"));
            h.add("Volume", c.get("Volume"));
            h.addProperty("Amount_Percent", amount(eq));
            out.add(h);
        }
        return out;
    }

    Object acknowledgeAll(Backend.Req r) {
        // Marks every alarm of the facility, already acknowledged ones too. It replies "true" even
        // when the facility has no alarms or does not exist.
        all("alarms", a -> r.p("fid").equals(s(a, "PlantRef"))).forEach(a -> a.addProperty("acknowledged", true));
        return "true";
    }

    Object acknowledge(Backend.Req r) {
        JsonObject a = find("alarms", "id", r.p("id"));
        // Replies "false" for an unknown alarm and for one already acknowledged. Of two calls on
        // the same alarm, only the first returns "true".
        if (a == null || bool(a, "acknowledged")) return "false";
        a.addProperty("acknowledged", true);
        return "true";
    }

    // ---- equipment and bins -----------------------------------------------------------------------

    Object equipmentList(Backend.Req r) {
        // Flat list of all the facility's equipment, of any type. Missing text fields become empty
        // strings through or(), and subtype is empty rather than translated when unset. details
        // keeps six size and motor values, null where missing. runtimeMinutes carries just the
        // total minutes with their rounded hours.
        JsonArray out = new JsonArray();
        for (JsonObject eq : all("equipment", e -> r.p("fid").equals(s(e, "PlantRef")))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", s(eq, "Id"));
            o.addProperty("name", or(s(eq, "Name")));
            o.addProperty("description", or(s(eq, "Description")));
            o.addProperty("type", tr(s(eq, "TypeCode"), r.lang));
            o.addProperty("subtype", s(eq, "SubtypeCode") == null ? "" : tr(s(eq, "SubtypeCode"), r.lang));
            o.addProperty("brand", or(s(eq, "Manufacturer")));
            o.addProperty("model", or(s(eq, "Model")));
            o.addProperty("submodel", or(s(eq, "Submodel")));
            o.addProperty("ctrlsysname", or(s(eq, "Ctrlsysname")));
            o.addProperty("plantRef", s(eq, "PlantRef"));
            o.addProperty("typeCode", s(eq, "TypeCode"));
            o.addProperty("subtypeCode", or(s(eq, "SubtypeCode")));
            o.add("details", eq.has("Details") ? pick(eq.getAsJsonObject("Details"), "MotorModel", "RatedPower", "RatedCurrent", "Length", "Volume", "Height") : JsonNull.INSTANCE);
            JsonObject rt = runtime(eq);
            o.add("runtimeMinutes", pick(rt, "total", "totalHoursRounded"));
            // startStop is JSON null for equipment without a StartStop record.
            o.add("startStop", eq.has("StartStop") ? pick(eq.getAsJsonObject("StartStop"), "total") : JsonNull.INSTANCE);
            out.add(o);
        }
        return out;
    }

    Object binContent(Backend.Req r) {
        // Replies null for an unknown id. Contains is a reduced copy of the bin's content with the
        // fill level added, or JSON null for an empty bin. Unlike binRow, it keeps Crop as the
        // catalogue id.
        JsonObject eq = find("equipment", "Id", r.p("id")), o = new JsonObject();
        if (eq == null) return null;
        o.addProperty("TypeCode", s(eq, "TypeCode"));
        o.addProperty("SubtypeCode", s(eq, "SubtypeCode"));
        o.addProperty("PlantRef", s(eq, "PlantRef"));
        o.add("Details", eq.has("Details") ? pick(eq.getAsJsonObject("Details"), "Volume") : JsonNull.INSTANCE);
        JsonObject c = contains(eq);
        if (c != null) {
            c = pick(c, "Owner", "Crop", "Quality", "Dried", "Volume", "Weight", "VolumeWeight", "WaterContent_Percent",
                    "ProteinContent_Percent", "WaterContentDatetime", "ProteinContentDatetime", "StorageDate");
            c.addProperty("Amount_Percent", amount(eq));
        }
        o.add("Contains", c == null ? JsonNull.INSTANCE : c);
        return o;
    }

    /**
     * Creates, updates or deletes one equipment. It replies "fail" unless the posted PlantRef
     * names a facility the caller belongs to and, when an Id is sent, that Id exists in the same
     * facility. Moving equipment to another facility is therefore refused.
     */
    Object saveEquipment(Backend.Req r) {
        JsonObject body = r.obj();
        String fid = s(body, "PlantRef");
        JsonObject f = find("facilities", "id", fid);
        if (f == null || !sees(r.user, f)) return "fail";
        JsonObject eq = s(body, "Id") == null ? null : find("equipment", "Id", s(body, "Id"));
        if (s(body, "Id") != null && (eq == null || !fid.equals(s(eq, "PlantRef")))) return "fail";
        // A Deleted flag (true or "true") removes the equipment and replies "deleted". Without an
        // Id nothing is removed, but the reply is the same.
        if (Boolean.TRUE.equals(bool(body, "Deleted", false))) {
            if (eq != null) list("equipment").remove(eq);
            return "deleted";
        }
        if (eq == null) {
            eq = new JsonObject();
            // New equipment gets the next E-number id, zeroed runtime and start counters for all
            // five periods, and an image name made from the lowercased type: type Dryer gives
            // dryer.jpg.
            eq.addProperty("Id", newId("equipment", "Id", "E"));
            eq.addProperty("PlantRef", fid);
            JsonObject rt = new JsonObject(), ss = new JsonObject();
            for (String k : new String[]{"today", "week", "month", "year", "total"}) { rt.addProperty(k, 0); ss.addProperty(k, 0); }
            eq.add("RuntimeMinutes", rt);
            eq.add("StartStop", ss);
            JsonObject pd = new JsonObject();
            pd.addProperty("Image", or(s(body, "Type")).toLowerCase() + ".jpg");
            eq.add("ProductData", pd);
            if ("Storage".equals(s(body, "Type"))) {
                // A new bin takes the slot after the highest in the facility: slots 1, 2 and 5
                // give "6", and no bins give "1". Contains starts as JSON null, an empty bin.
                eq.addProperty("Queueslotid", String.valueOf(bins(fid).stream().mapToInt(e -> intOf(e, "Queueslotid")).max().orElse(0) + 1));
                eq.add("Contains", JsonNull.INSTANCE);
            }
            list("equipment").add(eq);
        }
        setIf(eq, "Name", s(body, "Name"));
        setIf(eq, "TypeCode", s(body, "Type"));
        String subtype = s(body, "Subtype");
        // Unlike the setIf fields, SubtypeCode is always rewritten, so a missing or empty Subtype
        // clears it.
        eq.addProperty("SubtypeCode", subtype == null || subtype.isEmpty() ? null : subtype);
        setIf(eq, "Model", s(body, "Model"));
        setIf(eq, "Ctrlsysname", s(body, "Ctrlsysname"));
        setIf(eq, "OrderNumber", s(body, "OrderNumber"));
        setIf(eq, "ManufacturerOrderNumber", s(body, "SupplierOrderNumber"));
        setIf(eq, "InOperSinceDate", s(body, "InOperSinceDate"));
        // Sent Details are merged key by key into the stored ones, so keys the body did not send
        // keep their values.
        JsonObject details = eq.has("Details") && eq.get("Details").isJsonObject() ? eq.getAsJsonObject("Details") : new JsonObject();
        if (body.has("Details") && body.get("Details").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : body.getAsJsonObject("Details").entrySet()) {
                String k = e.getKey();
                JsonElement v = e.getValue();
                // EGWChannel is sent as an on/off number. Above 0 keeps the channel already set,
                // else takes the first of AvailableChannels, or 1 when none are listed. 0, less,
                // or text that is no number switches it off. Example: stored 0 with
                // AvailableChannels [3, 4] and sent 1 gives 3; stored 4 and sent 1 stays 4.
                if (k.equals("EGWChannel")) {
                    int old = intOf(details, "EGWChannel");
                    JsonArray channels = details.has("AvailableChannels") && details.get("AvailableChannels").isJsonArray()
                            ? details.getAsJsonArray("AvailableChannels") : new JsonArray();
                    int first = channels.size() > 0 ? channels.get(0).getAsInt() : 1;
                    details.addProperty(k, intOf(e.getValue()) > 0 ? (old > 0 ? old : first) : 0);
                } else if (!v.isJsonPrimitive() || "null".equals(v.getAsString())) {
                    details.add(k, v.isJsonPrimitive() ? JsonNull.INSTANCE : v);
                } else if (bool(v) != null) {
                    details.addProperty(k, bool(v));
                } else if (dbl(v) != null && !k.equals("MotorModel") && !k.equals("StartMethod") && !k.equals("Drive")) {
                    details.add(k, num(dbl(v)));
                } else {
                    details.add(k, v);
                }
            }
        }
        eq.add("Details", details);
        return "saved " + s(eq, "Id");
    }

    Object elevatorValuesets(Backend.Req r) {
        // r.rest holds the choices made so far, one path segment per level in level order. An
        // empty last segment is dropped so it does not count as a choice.
        List<String> chain = new ArrayList<>(r.rest);
        if (!chain.isEmpty() && chain.get(chain.size() - 1).isEmpty()) chain.remove(chain.size() - 1);
        String[] levels = {"model", "capacity", "height", "power"};
        JsonArray out = new JsonArray();
        // For each of the four levels, collects the distinct values of that column, in catalogue
        // order, from rows that match every choice sent for the earlier levels. A level's own
        // choice and later ones do not filter it. Example: with model M1 and capacity 60.0 sent,
        // models lists all models, capacities those of M1, and heights and powers those of M1 at
        // capacity 60.
        for (int level = 0; level < levels.length; level++) {
            List<String> values = new ArrayList<>();
            for (JsonObject row : all("elevatorCatalogue", x -> true)) {
                boolean ok = true;
                for (int i = 0; i < Math.min(level, chain.size()); i++) {
                    String want = chain.get(i).replace("|", "/");
                    Double number = dbl(new JsonPrimitive(want)); // the app sends a loaded capacity or height as "60.0" or "18.00"
                    // An empty choice matches any row. Otherwise a row matches on equal text, with
                    // '|' read as '/', or for a numeric choice on equal number, so "60.0" matches
                    // a stored 60.
                    ok &= want.isEmpty() || want.equals(s(row, levels[i])) || (number != null && number.equals(dbl(row, levels[i])));
                }
                String v = s(row, levels[level]);
                if (ok && v != null && !values.contains(v)) values.add(v);
            }
            JsonObject set = new JsonObject();
            set.addProperty("name", levels[level]);
            JsonArray vs = new JsonArray();
            values.forEach(vs::add);
            set.add("valueset", vs);
            out.add(set);
        }
        return out;
    }

    Object bins(Backend.Req r) {
        // Orders the facility's Storage bins. latest sorts by StorageDate text descending, type by
        // subtype then name, weight descending with empty bins as 0, and name ascending. Any other
        // order keeps stored order, since the comparator calls every pair equal and sorting an
        // ordered stream is stable.
        List<JsonObject> bins = bins(r.p("fid"));
        String order = r.p("order") == null ? "name" : r.p("order"); // the remote bin list asks for none
        Comparator<JsonObject> by;
        switch (order) {
            // Bins without a date sort as empty text, which comes last once the order is reversed.
            case "latest": by = Comparator.comparing((JsonObject e) -> or(s(contains(e), "StorageDate"))).reversed(); break;
            case "type": by = Comparator.comparing((JsonObject e) -> or(s(e, "SubtypeCode"))).thenComparing(e -> or(s(e, "Name"))); break;
            case "weight": by = Comparator.comparingDouble((JsonObject e) -> contains(e) == null ? 0 : dbl(contains(e), "Weight", 0)).reversed(); break;
            case "name": by = Comparator.comparing((JsonObject e) -> or(s(e, "Name"))); break;
            default: by = (x, y) -> 0; // no order asked: as stored
        }
        JsonArray out = new JsonArray();
        bins.stream().sorted(by).forEach(e -> out.add(binRow(e, r.lang)));
        return out;
    }

    /** One bin as the bins tab, the remote bin picker and a sheet's BIN card read it. */
    private JsonObject binRow(JsonObject eq, String lang) {
        // Flattens a bin and its content into one row. The crop is looked up in the catalogue by
        // the content's Crop id, so an id missing from the catalogue gives empty Crop and Species,
        // as an empty bin does. Variety falls back to the crop's species, and Season to the year
        // of the storage date.
        JsonObject c = contains(eq), o = new JsonObject(), crop = c == null ? null : find("crops", "Id", s(c, "Crop"));
        o.addProperty("BinName", s(eq, "Name"));
        o.addProperty("Queueslotid", s(eq, "Queueslotid"));
        o.addProperty("type", tr(s(eq, "TypeCode"), lang));
        o.addProperty("subType", s(eq, "SubtypeCode") == null ? null : tr(s(eq, "SubtypeCode"), lang));
        o.addProperty("typeCode", s(eq, "TypeCode"));
        o.addProperty("subTypeCode", s(eq, "SubtypeCode"));
        o.addProperty("ContainerRef", s(eq, "Id"));
        o.addProperty("PlantRef", s(eq, "PlantRef"));
        o.add("Weight", c == null ? JsonNull.INSTANCE : c.get("Weight"));
        o.addProperty("WeightUnit", "kg");
        o.addProperty("Amount_Percent", amount(eq));
        o.addProperty("StorageDate", s(c, "StorageDate"));
        o.addProperty("Owner", s(c, "Owner"));
        // an empty bin has an empty crop and species, never null: the app calls isEmpty/equals("") on them
        o.addProperty("Crop", crop == null ? "" : or(s(crop, "name")));
        o.addProperty("Species", crop == null ? "" : or(s(crop, "species")));
        o.addProperty("Variety", c == null ? null : or(s(c, "Variety"), s(crop, "species")));
        o.addProperty("Quality", s(c, "Quality"));
        o.addProperty("Season", c == null ? null : season(c));
        for (String k : new String[]{"Volume", "VolumeWeight", "WaterContent_Percent", "ProteinContent_Percent", "ProteinContentDatetime", "WaterContentDatetime"})
            o.add(k, c == null || !c.has(k) ? JsonNull.INSTANCE : c.get(k));
        // BinVolume is the bin's capacity, which amount() divides by; Volume above is the grain in
        // it.
        o.add("BinVolume", eq.has("Details") ? eq.getAsJsonObject("Details").get("Volume") : JsonNull.INSTANCE);
        o.addProperty("accessType", "FULLACCESS");
        return o;
    }

    /**
     * Replaces a Storage bin's content with what was posted; it replies null for an unknown or
     * non-Storage id. A body with no Crop, Weight or Volume empties the bin. Owner and Quality are
     * carried over from the previous content, or are empty for a bin that held nothing.
     */
    Object saveBinContent(Backend.Req r) {
        JsonObject body = r.obj(), eq = find("equipment", "Id", s(body, "ContainerRef"));
        if (eq == null || !"Storage".equals(s(eq, "TypeCode"))) return null;
        JsonObject old = contains(eq);
        Double weight = dbl(body, "Weight"), volume = dbl(body, "Volume");
        if (s(body, "Crop") == null && weight == null && volume == null) {
            eq.add("Contains", JsonNull.INSTANCE);
            return "emptied";
        }
        JsonObject crop = find("crops", "Id", s(body, "Crop"));
        // The crop's volumeWeight fills in whichever of weight and volume is missing: 7500 kg at
        // 750 gives 10 m³, and 12 m³ at 750 gives 9000 kg. With an unknown crop or no
        // volumeWeight, the missing side stays null, which also avoids dividing by 0.
        double vw = crop == null ? 0 : dbl(crop, "volumeWeight", 0);
        if (volume == null && weight != null && vw > 0) volume = weight / vw;
        if (weight == null && volume != null && vw > 0) weight = volume * vw;
        JsonObject c = new JsonObject();
        c.addProperty("Owner", old == null ? "" : or(s(old, "Owner")));
        c.addProperty("Crop", s(body, "Crop"));
        c.addProperty("Quality", old == null ? "" : or(s(old, "Quality")));
        c.addProperty("Dried", bool(body, "Dried", false));
        // Volume is kept to one decimal, so 10.04 gives 10. VolumeWeight is recomputed from the
        // pair and rounded to whole units: 7500 / 10 gives 750. It is null when either side is
        // missing or the volume is 0.
        c.add("Volume", num(volume == null ? null : Math.round(volume * 10) / 10.0));
        c.add("Weight", num(weight));
        c.add("VolumeWeight", num(weight != null && volume != null && volume > 0 ? (double) Math.round(weight / volume) : null));
        String now = now();
        // Each measurement keeps its old timestamp when its value is unchanged. It gets the
        // current time when the value changed or is new, and has none when no value was sent.
        for (String k : new String[]{"WaterContent", "ProteinContent"}) {
            Double v = dbl(body, k + "_Percent");
            c.add(k + "_Percent", num(v));
            boolean same = old != null && Objects.equals(v, dbl(old, k + "_Percent"));
            c.addProperty(k + "Datetime", v == null ? null : same ? s(old, k + "Datetime") : now);
        }
        c.addProperty("StorageDate", s(body, "StorageDate"));
        eq.add("Contains", c);
        return "saved";
    }

    // ---- crops and fields -------------------------------------------------------------------------

    Object cropsInStorage(Backend.Req r) {
        // Groups the facility's non-empty bins into one summary each. When order starts with
        // owner, in any case, groups are by owner and crop name; otherwise by crop name and
        // species. The list is sorted first and the LinkedHashMap keeps each key's first
        // appearance, so groups come out sorted. The newline in the key keeps pairs like "ab"+"c"
        // and "a"+"bc" apart.
        boolean byOwner = r.p("order").toLowerCase().startsWith("owner");
        Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
        bins(r.p("fid")).stream().filter(e -> contains(e) != null)
                .sorted(Comparator.comparing((JsonObject e) -> byOwner ? or(s(contains(e), "Owner")) : cropName(contains(e)))
                        .thenComparing(e -> byOwner ? cropName(contains(e)) : or(cropSpecies(contains(e)))))
                .forEach(e -> groups.computeIfAbsent(byOwner ? or(s(contains(e), "Owner")) + "\n" + cropName(contains(e))
                        : cropName(contains(e)) + "\n" + or(cropSpecies(contains(e))), k -> new ArrayList<>()).add(e));
        JsonArray out = new JsonArray();
        groups.values().forEach(g -> out.add(cropSummary(g, byOwner)));
        return out;
    }

    private JsonObject cropSummary(List<JsonObject> group, boolean byOwner) {
        // Crop, quality, variety and season are taken from the group's first bin. Volume and
        // weight are summed over all bins, with missing values as 0. In owner mode Species is
        // blank, otherwise Owner is.
        JsonObject c = contains(group.get(0)), o = new JsonObject();
        o.addProperty("Owner", byOwner ? or(s(c, "Owner")) : "");
        o.addProperty("Crop", cropName(c));
        o.addProperty("Species", byOwner ? "" : or(cropSpecies(c)));
        o.addProperty("Quality", or(s(c, "Quality")));
        o.addProperty("Variety", or(s(c, "Variety"), cropSpecies(c)));
        o.addProperty("Season", season(c));
        o.add("VolumeInSqM", num(group.stream().mapToDouble(e -> dbl(contains(e), "Volume", 0)).sum()));
        o.add("WeightInKg", num(group.stream().mapToDouble(e -> dbl(contains(e), "Weight", 0)).sum()));
        return o;
    }

    Object cropInStorage(Backend.Req r) {
        // Handles two forms. Without an owner segment the crop segment is "name,species"; no comma
        // means species "", which matches only crops without a species. With an owner segment
        // species is not filtered, and "own" stands for bins without an owner. Names, species and
        // owners compare case-insensitively, and the reply is null when no bin matches.
        String crop = r.p("crop"), owner = r.p("owner"), species = null;
        if (owner == null) {
            int comma = crop.indexOf(',');
            species = comma < 0 ? "" : crop.substring(comma + 1);
            crop = comma < 0 ? crop : crop.substring(0, comma);
        } else if (owner.equals("own")) {
            owner = "";
        }
        final String cr = crop, sp = species, ow = owner;
        List<JsonObject> group = new ArrayList<>();
        for (JsonObject e : bins(r.p("fid"))) {
            JsonObject c = contains(e);
            if (c != null && cr.equalsIgnoreCase(cropName(c)) && (sp == null || sp.equalsIgnoreCase(or(cropSpecies(c))))
                    && (ow == null || ow.equalsIgnoreCase(or(s(c, "Owner"))))) group.add(e);
        }
        if (group.isEmpty()) return null;
        JsonObject o = cropSummary(group, ow != null);
        double total = dbl(o, "WeightInKg", 0);
        JsonArray parts = new JsonArray();
        for (JsonObject e : group) {
            JsonObject row = binRow(e, r.lang), part = pick(row, "BinName", "typeCode", "subTypeCode", "Amount_Percent", "Crop",
                    "Species", "Volume", "Weight", "VolumeWeight", "WaterContent_Percent", "ProteinContent_Percent", "WaterContentDatetime",
                    "ProteinContentDatetime", "Quality", "Owner", "StorageDate", "Variety", "Season");
            // Each bin's rounded share of the group's total weight: 3000 kg and 1000 kg give 75
            // and 25. All shares are 0 when the total is 0.
            part.addProperty("PercentageOfTotal", total > 0 ? Math.round(100 * dbl(row, "Weight", 0) / total) : 0);
            parts.add(part);
        }
        o.add("binapportions", parts);
        return o;
    }

    Object facilityCrops(Backend.Req r) {
        String fid = r.p("fid");
        boolean withWeight = "true".equalsIgnoreCase(r.p("withWeight"));
        JsonArray out = new JsonArray();
        // Lists the facility's own crops plus the shared ones. Each carries the weight stored in
        // the facility's bins as weight_t, in tonnes to one decimal: 12345 kg gives round(123.45)
        // / 10 = 12.3. With withWeight true, crops with nothing stored are left out.
        for (JsonObject crop : all("crops", c -> SHARED.equals(s(c, "plantRef")) || fid.equals(s(c, "plantRef")))) {
            double kg = bins(fid).stream().map(Api::contains).filter(c -> c != null && s(crop, "Id").equals(s(c, "Crop")))
                    .mapToDouble(c -> dbl(c, "Weight", 0)).sum();
            if (withWeight && kg <= 0) continue;
            JsonObject o = crop.deepCopy();
            o.add("weight_t", num(Math.round(kg / 100) / 10.0));
            out.add(o);
        }
        return out;
    }

    Object fields(Backend.Req r) {
        JsonArray out = new JsonArray();
        fieldsOfYear(r.p("fid")).forEach(out::add);
        return out;
    }

    private List<JsonObject> fieldsOfYear(String fid) {
        // Returns the facility's fields for its current harvestYear; a field without a year counts
        // for every year. For an unknown facility the year reads as 0.
        int year = intOf(find("facilities", "id", fid), "harvestYear");
        return all("fields", x -> fid.equals(s(x, "plantRef")) && (!x.has("year") || intOf(x, "year") == year));
    }

    Object saveCrop(Backend.Req r) {
        // Replies {success:false} when plantRef names no facility, or when an Id is sent that is
        // unknown or belongs to another plantRef. A new crop gets the next C-number.
        JsonObject body = r.obj(), res = new JsonObject();
        String fid = s(body, "plantRef");
        JsonObject crop = s(body, "Id") == null ? null : find("crops", "Id", s(body, "Id"));
        boolean ok = fid != null && find("facilities", "id", fid) != null && (s(body, "Id") == null || crop != null && fid.equals(s(crop, "plantRef")));
        res.addProperty("success", ok);
        if (!ok) return res;
        if (crop == null) {
            crop = new JsonObject();
            crop.addProperty("Id", newId("crops", "Id", "C"));
            crop.addProperty("plantRef", fid);
            list("crops").add(crop);
        }
        // code defaults to the lowercased name. name, species, iconCode and the three numbers are
        // overwritten even when not sent, becoming null, and active defaults to true.
        crop.addProperty("code", or(s(body, "code"), or(s(body, "name")).toLowerCase()));
        for (String k : new String[]{"name", "species", "iconCode"}) crop.addProperty(k, s(body, k));
        for (String k : new String[]{"volumeWeight", "waterConsumptionDryPercent", "pricePerKg"}) crop.add(k, num(dbl(body, k)));
        crop.addProperty("active", bool(body, "active", true));
        return res;
    }

    /** Field form save (FieldSettingsFormActivity), shaped like the crop form's. */
    Object saveField(Backend.Req r) {
        // Follows the same rules as saveCrop under the FL prefix. A new field is stamped with the
        // facility's current harvestYear, so fieldsOfYear lists it until a later year is created.
        JsonObject body = r.obj(), res = new JsonObject();
        String fid = s(body, "plantRef");
        JsonObject f = find("facilities", "id", fid), field = s(body, "Id") == null ? null : find("fields", "Id", s(body, "Id"));
        boolean ok = f != null && (s(body, "Id") == null || field != null && fid.equals(s(field, "plantRef")));
        res.addProperty("success", ok);
        if (!ok) return res;
        if (field == null) {
            field = new JsonObject();
            field.addProperty("Id", newId("fields", "Id", "FL"));
            field.addProperty("plantRef", fid);
            field.addProperty("year", intOf(f, "harvestYear"));
            list("fields").add(field);
        }
        for (String k : new String[]{"name", "owner", "cropRef"}) field.addProperty(k, s(body, k));
        for (String k : new String[]{"area_ha", "yield"}) field.add(k, num(dbl(body, k)));
        field.addProperty("active", bool(body, "active", true));
        return res;
    }

    // ---- drying reports ---------------------------------------------------------------------------

    private static final String[] DRYING_KEYS = {"ID", "DryingProcessType", "BatchNo", "DrierName", "Status", "DryingMode",
            "StartTime", "DryingStopTime", "StopTime", "DryingTimeMinutes", "CoolingTimeMinutes", "WetAirTemp_C_MIN",
            "WetAirTemp_C_DRYING_FINAL", "WetAirTemp_C_FINAL", "HotAirTemp_C_MAX", "WeightCurr_kg_INITIAL", "WeightCurr_kg_FINAL",
            "WaterCurr_percent_FINAL", "WaterContentSP_percent", "Crop", "Species", "Field", "Owner", "Signature"};

    Object dryingList(Backend.Req r) {
        // Lists the facility's dryings newest first by StartTime text, plus statistics over all of
        // them. Total drying time is in rounded hours: 150 minutes in all give 2.5, shown as "3
        // h". The average moisture counts a drying without a reading as 0, so readings 14 and none
        // give "7.0 %". With no dryings, statistics is JSON null.
        List<JsonObject> ds = all("dryings", d -> r.p("fid").equals(s(d, "PlantRef")));
        ds.sort(Comparator.comparing((JsonObject d) -> s(d, "StartTime")).reversed());
        JsonObject o = new JsonObject(), st = new JsonObject();
        JsonArray rows = new JsonArray();
        double kg = 0, minutes = 0, water = 0;
        for (JsonObject d : ds) {
            kg += dbl(d, "WeightCurr_kg_FINAL", 0);
            minutes += dbl(d, "DryingTimeMinutes", 0);
            water += dbl(d, "WaterCurr_percent_FINAL", 0);
            JsonObject row = new JsonObject();
            row.addProperty("ID", s(d, "ID"));
            row.addProperty("header", dryerName(d) + " · " + or(s(d, "BatchNo")));
            row.addProperty("sublabelUpperLeft", join(s(d, "Crop"), s(d, "Species")));
            row.addProperty("sublabelUpperRight", fmtKg(dbl(d, "WeightCurr_kg_FINAL")));
            row.addProperty("sublabelLowerRight", s(d, "WaterCurr_percent_FINAL") == null ? "-" : s(d, "WaterCurr_percent_FINAL") + " %");
            row.addProperty("starttime", s(d, "StartTime"));
            row.addProperty("status", s(d, "Status"));
            row.addProperty("dryingProcessType", s(d, "DryingProcessType"));
            row.addProperty("dryingMode", s(d, "DryingMode"));
            rows.add(row);
        }
        st.addProperty("nofDryings", ds.size());
        st.addProperty("totWeight", fmtKg(kg));
        st.addProperty("totDryingTime", Math.round(minutes / 60) + " h");
        st.addProperty("avgWaterContent", ds.isEmpty() ? "-" : String.format(Locale.ROOT, "%.1f %%", water / ds.size()));
        o.add("statistics", ds.isEmpty() ? JsonNull.INSTANCE : st);
        o.add("DryingProcessOverviewRecList", rows);
        return o;
    }

    Object dryingRecord(Backend.Req r) {
        // Returns the DRYING_KEYS fields as stored, null where missing. DrierName is replaced by
        // the name of the equipment DryerId points to, when there is one.
        JsonObject d = find("dryings", "ID", r.p("id"));
        if (d == null) return null;
        JsonObject o = pick(d, DRYING_KEYS);
        o.addProperty("DrierName", dryerName(d));
        return o;
    }

    Object dryingSheet(Backend.Req r) {
        // Sections is attached before it is filled; the later adds still show because the object
        // holds the array itself. An unknown drying gives just its Id and empty Sections. After
        // the info card come the crop and water cards, each with an action, then one chart section
        // each for temperature, water content and discharge.
        JsonObject d = find("dryings", "ID", r.p("id")), o = new JsonObject();
        o.addProperty("Id", r.p("id"));
        JsonArray sections = new JsonArray();
        o.add("Sections", sections);
        if (d == null) return o;
        o.addProperty("Title", dryerName(d));
        o.addProperty("Subtitle", or(s(d, "BatchNo")));
        o.addProperty("Icon", "Dryer");
        o.add("Image", JsonNull.INSTANCE);
        JsonArray info = new JsonArray();
        info.add(content("detailheader_start", "datetime", s(d, "StartTime")));
        info.add(content("detailheader_stop", "datetime", s(d, "StopTime")));
        info.add(content("detailheader_drying_type", "translate", s(d, "DryingProcessType")));
        info.add(content("detailheader_status", "translate", s(d, "Status")));
        info.add(content("DryingTimeMinutes", "label", minutes(intOf(d, "DryingTimeMinutes"))));
        info.add(content("detailheader_final_weight", "label", fmtKg(dbl(d, "WeightCurr_kg_FINAL"))));
        sections.add(section(null, null, card("CARD", info)));
        JsonArray crop = new JsonArray();
        crop.add(content("detailheader_crop", "label", s(d, "Crop")));
        crop.add(content("detailheader_species", "label", s(d, "Species")));
        crop.add(content("detailheader_field", "label", s(d, "Field")));
        crop.add(content("detailheader_owner", "label", s(d, "Owner")));
        sections.add(section("detailheader_crop", action("handle_crop", "reset_crop"), card("CARD", crop)));
        JsonArray water = new JsonArray();
        water.add(content("WaterCurr_percent_FINAL", "label", pct(s(d, "WaterCurr_percent_FINAL"))));
        water.add(content("WaterContentSP_percent", "label", pct(s(d, "WaterContentSP_percent"))));
        JsonArray ms = Backend.arr(d, "WaterMeasurements");
        if (ms.size() > 0) {
            // The latest reading is the last one appended. saveWaterContent always appends,
            // whatever the measurement's time.
            JsonObject last = ms.get(ms.size() - 1).getAsJsonObject();
            water.add(content("detailheader_current_water_content", "label", pct(s(last, "WaterContent_Percent"))));
            water.add(content("detailheader_time", "datetime", s(last, "Measurement_datetime")));
        }
        sections.add(section("detailheader_watercontent", action("handle_watercontent", "select_water_content"), card("CARD", water)));
        for (String kind : new String[]{"temperature", "watercontent", "discharge"})
            sections.add(section(chartHeader(kind), null, chartCard(d, kind)));
        return o;
    }

    /** A chart's card; its Header (the latest value) is what the app shows beside it: a card with a chart alone stays hidden. */
    private JsonObject chartCard(JsonObject d, String kind) {
        // The card's Header shows the last point of the first series with points that is not the
        // set point, followed by the unit, e.g. "13.8 %". It shows "-" when there is none.
        JsonArray contents = chart(d, kind);
        JsonObject c = contents.get(0).getAsJsonObject().getAsJsonObject("Content");
        String latest = "-";
        for (JsonElement e : c.getAsJsonArray("series")) {
            JsonArray m = e.getAsJsonObject().getAsJsonArray("measurements");
            if (latest.equals("-") && m.size() > 0 && !"setpoint".equals(s(e.getAsJsonObject(), "type")))
                latest = m.get(m.size() - 1).getAsJsonObject().get("measurement").getAsString() + " " + s(c, "UNIT");
        }
        JsonObject card = card("CARD", contents);
        card.add("Header", content(null, "label", latest));
        return card;
    }

    Object dryingGraphSheet(Backend.Req r) {
        JsonObject d = find("dryings", "ID", r.p("id")), o = new JsonObject();
        o.addProperty("Id", r.p("id"));
        JsonArray sections = new JsonArray();
        String kind = r.p("kind");
        // Only a drying with stored points of this kind gets a chart and a Title; otherwise
        // Sections stays empty.
        if (d != null && d.has("series") && d.getAsJsonObject("series").has(kind)) {
            o.addProperty("Title", chartHeader(kind));
            sections.add(section(null, null, card("CARD", chart(d, kind))));
        }
        o.add("Sections", sections);
        return o;
    }

    private static String chartHeader(String kind) {
        // Any kind other than temperature and watercontent gets the discharge header.
        return kind.equals("temperature") ? "detailheader_temperature" : kind.equals("watercontent") ? "detailheader_watercontent" : "detail_discharging";
    }

    /** One CHART content from the drying's stored series; water content also shows the measurements and the set point. */
    private JsonArray chart(JsonObject d, String kind) {
        // Each stored series holds its points as [time, value] pairs and an optional type, line by
        // default. For water content, a set-point series with one undated point and a scatter of
        // the manual measurements are appended when present. The single CHART content is wrapped
        // in an array, the form card() takes as contents.
        JsonObject stored = d.has("series") ? d.getAsJsonObject("series") : new JsonObject();
        JsonArray series = new JsonArray();
        for (JsonElement e : Backend.arr(stored, kind)) {
            JsonObject in = e.getAsJsonObject();
            JsonArray m = new JsonArray();
            for (JsonElement p : Backend.arr(in, "points")) m.add(point(p.getAsJsonArray().get(0).getAsString(), p.getAsJsonArray().get(1)));
            series.add(series(s(in, "name"), or(s(in, "type"), "line"), s(in, "color"), m));
        }
        if (kind.equals("watercontent")) {
            if (d.has("WaterContentSP_percent")) {
                JsonArray sp = new JsonArray();
                sp.add(point(null, d.get("WaterContentSP_percent")));
                series.add(series("WaterContentSP_percent", "setpoint", "#B31921", sp));
            }
            JsonArray m = new JsonArray();
            for (JsonElement e : Backend.arr(d, "WaterMeasurements"))
                m.add(point(s(e.getAsJsonObject(), "Measurement_datetime"), e.getAsJsonObject().get("WaterContent_Percent")));
            if (m.size() > 0) series.add(series("water_measured", "scatter", "#B65F19", m));
        }
        JsonObject chart = new JsonObject(), c = new JsonObject();
        // The unit is seconds for every kind other than temperature and water content.
        c.addProperty("UNIT", kind.equals("temperature") ? "°C" : kind.equals("watercontent") ? "%" : "s");
        c.add("series", series);
        chart.addProperty("Header", chartHeader(kind));
        chart.addProperty("Type", "CHART");
        chart.add("Content", c);
        JsonArray one = new JsonArray();
        one.add(chart);
        return one;
    }

    private static JsonObject point(String date, JsonElement value) {
        JsonObject p = new JsonObject();
        p.addProperty("theDate", date);
        p.add("measurement", value);
        return p;
    }

    private static JsonObject series(String name, String type, String color, JsonArray measurements) {
        // Every drying series shares the same axis settings: time on x shown as hours and minutes,
        // and y as a number with one decimal.
        JsonObject s = new JsonObject();
        s.addProperty("name", name);
        s.addProperty("type", type);
        s.addProperty("color", color);
        s.addProperty("xaxisdatatype", "datetime");
        s.addProperty("xaxisformat", "HH:mm");
        s.addProperty("yaxisdatatype", "number");
        s.addProperty("yaxisformat", "0.0");
        s.add("measurements", measurements);
        return s;
    }

    Object saveWaterContent(Backend.Req r) {
        // Appends a measurement and replies with it. The reply is null when the drying is unknown
        // or the value is not a number. The time defaults to now, ISO to the second.
        JsonObject body = r.obj(), d = find("dryings", "ID", s(body, "DryingProcessRef"));
        Double v = dbl(body, "WaterContent_Percent");
        if (d == null || v == null) return null;
        JsonObject m = new JsonObject();
        m.add("WaterContent_Percent", num(v));
        m.addProperty("Measurement_datetime", or(s(body, "Measurement_datetime"), now()));
        Backend.arr(d, "WaterMeasurements").add(m);
        return m;
    }

    Object saveDryingCrop(Backend.Req r) {
        // Overwrites all four fields; one not sent becomes null.
        JsonObject body = r.obj(), d = find("dryings", "ID", s(body, "DryingProcessRef"));
        if (d == null) return null;
        for (String k : new String[]{"Crop", "Species", "Field", "Owner"}) d.addProperty(k, s(body, k));
        return "saved";
    }

    // ---- manual intakes ---------------------------------------------------------------------------

    /** The facility's intakes, newest first: NewIntakeFragment takes the first as the latest. */
    Object intakes(Backend.Req r) {
        // Sorted by StorageDate text descending; intakes without a date sort as "", so they come
        // last.
        JsonArray out = new JsonArray();
        forPlant("intakes", r.p("fid")).asList().stream().map(JsonElement::getAsJsonObject)
                .sorted(Comparator.comparing((JsonObject i) -> or(s(i, "StorageDate"))).reversed()).forEach(out::add);
        return out;
    }

    Object intakeHistory(Backend.Req r) {
        JsonArray out = new JsonArray();
        // Same order as intakes, reduced to the fields of the history list.
        forPlant("intakes", r.p("fid")).asList().stream().map(JsonElement::getAsJsonObject)
                .sorted(Comparator.comparing((JsonObject i) -> or(s(i, "StorageDate"))).reversed())
                .forEach(i -> out.add(pick(i, "Signature", "Crop", "Field", "Species", "Weight", "WaterContent_Percent", "Owner", "StorageDate")));
        return out;
    }

    private static final String[] INTAKE_KEYS = {"PlantRef", "Weight", "StorageDate", "Owner", "Volume", "VolumeWeight", "Crop",
            "Species", "ProteinContent_Percent", "WaterContent_Percent", "Quality", "Field", "Signature", "TransportationProcessRef",
            "WeightEstimated", "VolumeEstimated"};

    Object updateIntakes(Backend.Req r) {
        // Takes an array of intakes or a single one. Each is matched by ID as text, so a numeric 5
        // and "5" find the same intake; unknown IDs are skipped. Only INTAKE_KEYS that the body
        // contains are written, through value(). The reply is "updated n" with the number matched,
        // or null when none matched.
        JsonArray in = r.body.isJsonArray() ? r.body.getAsJsonArray() : new JsonArray();
        if (r.body.isJsonObject()) in.add(r.body);
        int n = 0;
        for (JsonElement e : in) {
            JsonObject body = e.getAsJsonObject(), intake = find("intakes", "ID", s(body, "ID"));
            if (intake == null) continue;
            for (String k : INTAKE_KEYS) if (body.has(k)) intake.add(k, value(body.get(k)));
            n++;
        }
        return n == 0 ? null : "updated " + n;
    }

    Object newIntake(Backend.Req r) {
        JsonObject body = r.obj(), intake = new JsonObject();
        // Replies null unless PlantRef names a facility. The new ID is one above the highest
        // numeric ID, with intakes lacking one counting as 0, so IDs 1, 2 and 7 give 8. Every
        // INTAKE_KEYS field is present, JSON null when not sent.
        if (find("facilities", "id", s(body, "PlantRef")) == null) return null;
        int id = list("intakes").asList().stream().mapToInt(e -> intOf(e.getAsJsonObject(), "ID")).max().orElse(0) + 1;
        intake.addProperty("ID", id);
        for (String k : INTAKE_KEYS) intake.add(k, body.has(k) ? value(body.get(k)) : JsonNull.INSTANCE);
        intake.addProperty("WeightUnit", or(s(body, "WeightUnit"), "kg"));
        // Overwrites the Signature and Quality set above. A missing or empty signature becomes the
        // caller's first and last name, and a missing quality an empty string.
        intake.addProperty("Signature", or(s(body, "Signature"), (s(r.user, "fname") + " " + s(r.user, "lname"))));
        intake.addProperty("Quality", or(s(body, "Quality")));
        intake.addProperty("type", "MANUAL");
        intake.add("ApportionRef", JsonNull.INSTANCE);
        list("intakes").add(intake);
        JsonObject res = new JsonObject();
        res.addProperty("ID", id);
        return res;
    }

    // ---- elevator-scale loadings --------------------------------------------------------------------

    Object loadingSheet(Backend.Req r, String transactionType, String actionName) {
        // The first page, with fewer than two rest segments, has a header with the elevator
        // status, seven daily totals, and an action section with one card per elevator. Later
        // pages skip all that. Both then list up to ten loadings of this transaction type older
        // than the paging stamp, newest first and grouped by UTC day. Deleted loadings are left
        // out throughout.
        String fid = r.p("fid");
        boolean paging = r.rest.size() >= 2;
        // The first rest segment is the paging stamp in yyyyMMddHHmmss form, compared with stamp()
        // of each loading.
        String before = paging ? r.rest.get(0) : "";
        List<JsonObject> ls = all("loadings", l -> fid.equals(s(l, "PlantRef")) && !bool(l, "Deleted") && transactionType.equals(s(l, "TransactionType")));
        ls.sort(Comparator.comparing((JsonObject l) -> s(l, "TimeStart")).reversed());
        JsonObject o = new JsonObject();
        JsonArray sections = new JsonArray();
        if (!paging) {
            JsonObject f = find("facilities", "id", fid);
            o.addProperty("ELVPingTimestamp", s(f, "lastConnect"));
            o.addProperty("ELVLastRun", ls.isEmpty() ? null : s(ls.get(0), "TimeStart"));
            o.addProperty("ELVColor", ls.isEmpty() ? "#B65F19" : "#3FA535");
            JsonArray days = new JsonArray();
            // The seven days end on the day of the newest loading, or on today in UTC when there
            // is none, and run oldest first. Each day's WeightSum is in tonnes, so 12500 kg gives
            // 12.5.
            LocalDate last = ls.isEmpty() ? LocalDate.now(ZoneOffset.UTC) : day(s(ls.get(0), "TimeStart"));
            for (int i = 6; i >= 0; i--) {
                LocalDate dd = last.minusDays(i);
                JsonObject day = new JsonObject();
                day.addProperty("Date", dd + "T00:00:00Z");
                day.add("WeightSum", num(ls.stream().filter(l -> dd.equals(day(s(l, "TimeStart")))).mapToDouble(Api::loadingKg).sum() / 1000));
                days.add(day);
            }
            o.add("DayStatistics", days);
            JsonObject act = new JsonObject(), actions = new JsonObject();
            actions.addProperty("Name", actionName);
            actions.addProperty("Status", "ACTIVE");
            JsonArray an = new JsonArray();
            an.add(actions);
            act.addProperty("Header", actionName);
            act.add("Action", an);
            JsonArray cards = new JsonArray();
            for (JsonObject el : all("equipment", e -> fid.equals(s(e, "PlantRef")) && "Elevator".equals(s(e, "TypeCode")))) {
                JsonObject c = new JsonObject();
                c.addProperty("Id", s(el, "Id"));
                c.addProperty("Header", s(el, "Name"));
                c.addProperty("Starttime", "");
                c.addProperty("DefaultTransactionType", or(s(el, "DefaultTransactionType"), "UNDEFINED"));
                // The same stored defaults are read for each elevator. When present they set the
                // transaction type, AUTODETECT when unset, and the crop, variety and field names,
                // empty when their ids name nothing.
                JsonObject st = storedSettingsOf(fid, transactionType);
                if (st != null) {
                    JsonObject crop = find("crops", "Id", s(st, "crop")), field = find("fields", "Id", s(st, "field"));
                    c.addProperty("DefaultTransactionType", or(s(st, "defaultTransactionType"), "AUTODETECT"));
                    c.addProperty("Crop", crop == null ? "" : s(crop, "name"));
                    c.addProperty("Variety", crop == null ? "" : or(s(crop, "species")));
                    c.addProperty("Field", field == null ? "" : s(field, "name"));
                }
                cards.add(c);
            }
            act.add("Cards", cards);
            sections.add(act);
        }
        Map<LocalDate, List<JsonObject>> byDay = new LinkedHashMap<>();
        // The limit of ten comes after the filter, so each page holds the next ten older loadings.
        // A day split across two pages shows its full total on both, since WeightSum sums every
        // loading of that day, not just those on the page.
        ls.stream().filter(l -> before.isEmpty() || stamp(s(l, "TimeStart")).compareTo(before) < 0).limit(10)
                .forEach(l -> byDay.computeIfAbsent(day(s(l, "TimeStart")), k -> new ArrayList<>()).add(l));
        for (Map.Entry<LocalDate, List<JsonObject>> e : byDay.entrySet()) {
            JsonObject sec = new JsonObject(), stats = new JsonObject();
            sec.addProperty("Header", e.getKey().toString());
            stats.add("WeightSum", num(ls.stream().filter(l -> e.getKey().equals(day(s(l, "TimeStart")))).mapToDouble(Api::loadingKg).sum() / 1000));
            sec.add("Statistics", stats);
            JsonArray cards = new JsonArray();
            e.getValue().forEach(l -> cards.add(loadingCard(l)));
            sec.add("Cards", cards);
            sections.add(sec);
        }
        o.add("Sections", sections);
        return o;
    }

    private JsonObject loadingCard(JsonObject l) {
        // Crop and field ids are sent along with their names. An unknown crop shows "-" and an
        // unknown field "". The weight is the first CalcList sum.
        JsonObject c = new JsonObject(), crop = find("crops", "Id", s(l, "Crop")), field = find("fields", "Id", s(l, "Field"));
        c.addProperty("Id", s(l, "Id"));
        c.addProperty("Header", s(find("equipment", "Id", s(l, "ElevatorEquipmentId")), "Name"));
        c.addProperty("Starttime", s(l, "TimeStart"));
        c.addProperty("Weight", fmtKg(loadingKg(l)));
        c.addProperty("WaterContent", s(l, "WaterContent") == null ? "-" : s(l, "WaterContent") + "%");
        c.addProperty("Status", s(l, "Status"));
        c.addProperty("LoadingType", s(l, "LoadingType"));
        c.addProperty("CropId", s(l, "Crop"));
        c.addProperty("FieldId", s(l, "Field"));
        c.addProperty("Crop", crop == null ? "-" : s(crop, "name"));
        c.addProperty("Variety", crop == null ? "" : or(s(crop, "species")));
        c.addProperty("Field", field == null ? "" : s(field, "name"));
        c.addProperty("DefaultTransactionType", s(l, "TransactionType"));
        return c;
    }

    Object loading(Backend.Req r) {
        // Replies with a copy of the stored loading plus the elevator's name, or null for an
        // unknown id.
        JsonObject l = find("loadings", "Id", r.p("id"));
        if (l == null) return null;
        JsonObject o = l.deepCopy();
        o.addProperty("ElevatorName", s(find("equipment", "Id", s(l, "ElevatorEquipmentId")), "Name"));
        return o;
    }

    Object saveLoading(Backend.Req r) {
        JsonObject body = r.obj();
        JsonObject l = s(body, "Id") == null ? null : find("loadings", "Id", s(body, "Id"));
        // Replies "failed" when an Id is sent but unknown, or when PlantRef names no facility; &&
        // binds tighter than ||. A new loading gets the next L-number, type MANUAL and an empty
        // CalcList.
        if (s(body, "Id") != null && l == null || find("facilities", "id", s(body, "PlantRef")) == null) return "failed";
        if (l == null) {
            l = new JsonObject();
            l.addProperty("Id", newId("loadings", "Id", "L"));
            l.addProperty("PlantRef", s(body, "PlantRef"));
            l.addProperty("LoadingType", "MANUAL");
            l.addProperty("ElevatorEquipmentId", s(body, "ElevatorEquipmentId"));
            l.add("CalcList", new JsonArray());
            list("loadings").add(l);
        }
        // These five change only when sent with a value. Crop, Field and Comment change whenever
        // the key is present, so an explicit null clears them.
        for (String k : new String[]{"TimeStart", "TimeEnd", "LoadDirection", "TransactionType", "Status"}) setIf(l, k, s(body, k));
        for (String k : new String[]{"Crop", "Field", "Comment"}) if (body.has(k)) l.addProperty(k, s(body, k));
        if (body.has("WaterContent")) l.add("WaterContent", num(dbl(body, "WaterContent")));
        if (body.has("ReferenceWeight_kg")) l.add("ReferenceWeight_kg", num(dbl(body, "ReferenceWeight_kg")));
        // Flags change only when sent as true or false, as a boolean or as text.
        for (String k : new String[]{"Flag", "Deleted", "IsReset", "IsCalibrationRun"}) if (bool(body.get(k)) != null) l.addProperty(k, bool(body.get(k)));
        // A manual loading's weight is its reference weight. CalcList becomes one sum equal to it,
        // which loadingKg then reads, so 8200 kg shows as "8 200 kg" on its card.
        if ("MANUAL".equals(s(l, "LoadingType")) && dbl(l, "ReferenceWeight_kg") != null) {
            JsonArray calc = new JsonArray();
            JsonObject sum = new JsonObject();
            sum.add("WeightSumKg", num(dbl(l, "ReferenceWeight_kg")));
            calc.add(sum);
            l.add("CalcList", calc);
        }
        return "succeeded " + s(l, "Id");
    }

    Object saveLoadings(Backend.Req r) {
        // Applies crop, field and water content to each loading of the ETRs list, matched by Id.
        JsonArray etrs = r.obj().has("ETRs") && r.obj().get("ETRs").isJsonArray() ? r.obj().getAsJsonArray("ETRs") : new JsonArray();
        int n = 0;
        // a water content below zero is no reading: the app sends it as null
        for (JsonElement e : etrs) if (dbl(e.getAsJsonObject(), "WaterContent", 0) < 0) return "failed";
        // Crop and Field change only when sent, and a water content of 0 or none keeps the stored
        // one. Unknown ids are skipped; the reply is then "failed", though the known loadings have
        // already been changed.
        for (JsonElement e : etrs) {
            JsonObject etr = e.getAsJsonObject(), l = find("loadings", "Id", s(etr, "Id"));
            if (l == null) continue;
            if (s(etr, "Crop") != null) l.addProperty("Crop", s(etr, "Crop"));
            if (s(etr, "Field") != null) l.addProperty("Field", s(etr, "Field"));
            if (dbl(etr, "WaterContent", 0) > 0) l.add("WaterContent", num(dbl(etr, "WaterContent")));
            n++;
        }
        return n == etrs.size() ? "succeeded " + n : "failed";
    }

    private static double loadingKg(JsonObject l) {
        // A loading's weight is the WeightSumKg of its first CalcList entry. It is 0 when the list
        // is missing or empty, or its first entry has no number.
        JsonArray calc = l.has("CalcList") && l.get("CalcList").isJsonArray() ? l.getAsJsonArray("CalcList") : new JsonArray();
        return calc.size() == 0 ? 0 : dbl(calc.get(0).getAsJsonObject(), "WeightSumKg", 0);
    }

    // ---- elevator-scale defaults (ELVSettingsFragment) and the storage balance (BalanceFragment) ----

    private static final String[] SETTINGS_KEYS = {"Id", "plantRef", "crop", "field", "watercontent", "time",
            "transactionType", "defaultTransactionType"};

    private JsonObject storedSettingsOf(String fid, String type) {
        // Returns the first stored entry for the facility and type, or null. saveStoredSettings
        // updates the found entry rather than adding another.
        for (JsonObject st : all("storedSettings", x -> fid.equals(s(x, "plantRef")) && type.equals(s(x, "transactionType")))) return st;
        return null;
    }

    /** The defaults for new loadings of one transaction type, or the literal null when none are stored. */
    Object storedSettings(Backend.Req r) {
        JsonObject st = storedSettingsOf(r.p("fid"), r.p("type"));
        // pick copies the entry, so the reply shares nothing with the stored one.
        return st == null ? null : pick(st, SETTINGS_KEYS);
    }

    Object saveStoredSettings(Backend.Req r) {
        // Requires a known facility the caller belongs to, and a transactionType. Every key but Id
        // is overwritten from the body through value(), so a key not sent is stored as JSON null.
        JsonObject body = r.obj(), res = new JsonObject();
        String fid = s(body, "plantRef"), type = s(body, "transactionType");
        JsonObject f = find("facilities", "id", fid);
        boolean ok = f != null && sees(r.user, f) && type != null;
        res.addProperty("success", ok);
        if (!ok) return res;
        JsonObject st = storedSettingsOf(fid, type);
        if (st == null) {
            st = new JsonObject();
            st.addProperty("Id", newId("storedSettings", "Id", "S"));
            list("storedSettings").add(st);
        }
        for (String k : SETTINGS_KEYS) if (!k.equals("Id")) st.add(k, value(body.get(k)));
        return res;
    }

    /**
     * A sheet of two cards: the scale's balance per crop (loaded IN minus OUT, bar chart) and the grain
     * in the bins, dried or not dried (pie chart), in tonnes.
     */
    Object balance(Backend.Req r) {
        // Each non-deleted IN loading adds its tonnes to its crop, each OUT subtracts them, and
        // other types are ignored. Crops unknown to the catalogue share the "-" entry. Example:
        // 20000 kg in and 5000 kg out of one crop give 15.0. The stored grain sums the bins whose
        // Dried flag equals the dried parameter, with unset counting as not dried.
        String fid = r.p("fid");
        boolean dried = "true".equalsIgnoreCase(r.p("dried"));
        Map<String, Double> loaded = new LinkedHashMap<>(), stored = new LinkedHashMap<>();
        for (JsonObject l : all("loadings", x -> fid.equals(s(x, "PlantRef")) && !bool(x, "Deleted"))) {
            String type = s(l, "TransactionType");
            if (!"IN".equals(type) && !"OUT".equals(type)) continue;
            JsonObject crop = find("crops", "Id", s(l, "Crop"));
            loaded.merge(crop == null ? "-" : s(crop, "name"), ("IN".equals(type) ? 1 : -1) * loadingKg(l) / 1000, Double::sum);
        }
        for (JsonObject bin : bins(fid)) {
            JsonObject c = contains(bin);
            if (c != null && bool(c, "Dried", false) == dried) stored.merge(cropName(c), dbl(c, "Weight", 0) / 1000, Double::sum);
        }
        JsonObject o = new JsonObject();
        o.addProperty("Id", fid);
        o.addProperty("Title", "bin_tab_balance");
        o.add("Subtitle", JsonNull.INSTANCE);
        o.add("Icon", JsonNull.INSTANCE);
        JsonArray sections = new JsonArray();
        sections.add(section("bin_tab_balance", null, card("CARD", balanceChart("bar", loaded))));
        sections.add(section(dried ? "balance_dried" : "balance_not_dried", null, card("CARD", balanceChart("pie", stored))));
        o.add("Sections", sections);
        return o;
    }

    /** A total line and one CHART content with a series of crop name (x) and tonnes (y). */
    private static JsonArray balanceChart(String type, Map<String, Double> tonnes) {
        // Each point's y is rounded to one decimal, while the total is summed from unrounded
        // values and rounded once. So 1.04 and 1.04 show as 1.0 and 1.0 with a total of 2.1. An
        // empty map gives no points and "0.0 t".
        JsonArray m = new JsonArray();
        double total = 0;
        for (Map.Entry<String, Double> e : tonnes.entrySet()) {
            JsonObject p = new JsonObject();
            p.addProperty("x", e.getKey());
            p.addProperty("y", Math.round(e.getValue() * 10) / 10.0);
            m.add(p);
            total += e.getValue();
        }
        JsonObject s = new JsonObject(), c = new JsonObject(), chart = new JsonObject();
        s.addProperty("name", "t");
        s.addProperty("type", type);
        s.addProperty("color", "#3FA535");
        s.addProperty("xaxisdatatype", "string");
        s.addProperty("xaxisformat", "");
        s.addProperty("yaxisdatatype", "number");
        s.addProperty("yaxisformat", "0.0");
        s.add("measurements", m);
        JsonArray series = new JsonArray();
        series.add(s);
        c.addProperty("UNIT", "t");
        c.add("series", series);
        chart.addProperty("Type", "CHART");
        chart.add("Content", c);
        JsonArray contents = new JsonArray();
        contents.add(content("detailheader_total", "label", String.format(Locale.ROOT, "%.1f t", total)));
        contents.add(chart);
        return contents;
    }

    // ---- harvest year -----------------------------------------------------------------------------

    Object harvestYear(Backend.Req r) {
        // Replies null for an unknown facility. Otherwise it gives the current year with the
        // counts of its fields and of the distinct crops they reference.
        JsonObject f = find("facilities", "id", r.p("fid")), o = new JsonObject();
        if (f == null) return null;
        o.addProperty("CurrentYear", intOf(f, "harvestYear"));
        counts(o, r.p("fid"));
        return o;
    }

    private void counts(JsonObject o, String fid) {
        List<JsonObject> fs = fieldsOfYear(fid);
        o.addProperty("NumberOfFields", fs.size());
        // Fields without a cropRef are left out of the crop count.
        o.addProperty("NumberOfCrops", fs.stream().map(x -> s(x, "cropRef")).filter(Objects::nonNull).distinct().count());
    }

    Object createHarvestYear(Backend.Req r) {
        // Only a year above the current one is created. Otherwise Success is false and the reply
        // repeats the current year.
        JsonObject body = r.obj(), o = new JsonObject();
        String fid = s(body, "PlantId");
        JsonObject f = find("facilities", "id", fid);
        if (f == null) return null;
        int current = intOf(f, "harvestYear"), year = intOf(body, "CreateHarvestYear");
        o.addProperty("Success", year > current);
        o.addProperty("CreatedHarvestYear", year > current ? year : current);
        if (year > current) {
            // The old fields are read before harvestYear changes, because fieldsOfYear filters by
            // the facility's year and would then return the new year's fields. Copies get new FL
            // ids and the new year. A field without a year is copied too and, having no year, is
            // still listed in the new one.
            List<JsonObject> old = fieldsOfYear(fid);
            f.addProperty("harvestYear", year);
            if (bool(body, "CopyFields", false)) {
                for (JsonObject x : old) {
                    JsonObject copy = x.deepCopy();
                    copy.addProperty("Id", newId("fields", "Id", "FL"));
                    copy.addProperty("year", year);
                    list("fields").add(copy);
                }
            }
        }
        // The counts are read after the change, so they describe the year now current.
        counts(o, fid);
        o.addProperty("Message", year > current ? "success_create_harvest_year" : "harvest_year_exists");
        return o;
    }

    // ---- remote handling --------------------------------------------------------------------------

    private static final String[] PARAMS = {"ParamSource", "ParamDestination", "ParamRuntime", "ParamLowLevel"};

    Object remotes(Backend.Req r, boolean transport) {
        JsonArray out = new JsonArray();
        // transport == ... compares two booleans. false keeps every machine whose SubtypeCode is
        // not TRANSPORT, null included.
        for (JsonObject m : all("remotes", m -> r.p("fid").equals(s(m, "PlantRef")) && transport == "TRANSPORT".equals(s(m, "SubtypeCode"))))
            out.add(remoteJson(m));
        return out;
    }

    Object remote(Backend.Req r) {
        JsonObject m = find("remotes", "Id", r.p("id"));
        return m == null ? null : remoteJson(m);
    }

    private JsonObject remoteJson(JsonObject m) {
        // State comes from the stored Running flag alone. A running machine reports STARTED and
        // offers STOP; a stopped one reports STOPPED and offers START. The updating and timeout
        // fields are always JSON null.
        boolean on = bool(m, "Running");
        JsonObject o = pick(m, "Id", "Name", "TypeCode", "SubtypeCode", "AccessType", "RuntimeMinutes", "RuntimeMinutesUpdatedUTC");
        o.addProperty("CurrentStateCode", on ? "STARTED" : "STOPPED");
        o.addProperty("CurrentState", on ? "STARTED" : "STOPPED");
        o.addProperty("NextStateCode", on ? "STOPREQUESTED" : "STARTREQUESTED");
        o.addProperty("NextState", on ? "STOP" : "START");
        o.add("TimeoutStateWhen", JsonNull.INSTANCE);
        o.addProperty("CurrentStateUpdatedUTC", s(m, "StateUpdatedUTC"));
        o.add("RuntimeMinutesUpdatingTo", JsonNull.INSTANCE);
        // While running, the minutes left count down from the stored RuntimeMinutes: 60 minutes
        // started 25 minutes ago leave 35, and the count never goes below 0. A stopped machine
        // shows the full value.
        int left = intOf(m, "RuntimeMinutes");
        if (on && s(m, "StateUpdatedUTC") != null)
            left = (int) Math.max(0, left - ChronoUnit.MINUTES.between(Instant.parse(s(m, "StateUpdatedUTC")), Instant.now()));
        o.addProperty("RuntimeMinutesLeft", left);
        if ("TRANSPORT".equals(s(m, "SubtypeCode"))) {
            for (String p : PARAMS) {
                if (m.has(p) && m.get(p).isJsonNull()) continue; // a machine without this parameter
                JsonObject stored = m.has(p) ? m.getAsJsonObject(p) : new JsonObject(), par = new JsonObject();
                // A parameter never stored reads as "0", or "false" for ParamLowLevel. Its Name
                // drops the five-letter Param prefix, so ParamSource becomes remotectrl_source.
                String v = or(s(stored, "ValuePLC"), p.equals("ParamLowLevel") ? "false" : "0");
                par.addProperty("Id", s(m, "Id") + "-" + p);
                par.addProperty("Name", "remotectrl_" + p.substring(5).toLowerCase());
                par.addProperty("ValuePLC", v);
                par.add("ValueUpdatingTo", JsonNull.INSTANCE);
                par.addProperty("ValueUpdatedUTC", s(stored, "ValueUpdatedUTC"));
                par.addProperty("ValuePLCFriendlyName", friendly(m, p, v));
                par.add("ValueUpdatingToFriendlyName", JsonNull.INSTANCE);
                o.add(p, par);
            }
        }
        return o;
    }

    private String friendly(JsonObject m, String param, String value) {
        // Source and destination values are queue slots. Their friendly name is the name of the
        // facility's Storage bin in that slot, empty when there is none. Runtime gets a " min"
        // suffix, and other values are shown as they are.
        if (param.equals("ParamSource") || param.equals("ParamDestination")) {
            JsonObject bin = all("equipment", e -> s(m, "PlantRef").equals(s(e, "PlantRef")) && "Storage".equals(s(e, "TypeCode"))
                    && value.equals(s(e, "Queueslotid"))).stream().findFirst().orElse(null);
            return bin == null ? "" : s(bin, "Name");
        }
        return param.equals("ParamRuntime") ? value + " min" : value;
    }

    /** Start/stop, max runtime and the transport's parameters; the machine takes each change at once. */
    Object updateRemote(Backend.Req r) {
        // Replies null for an unknown machine, otherwise the machine as remoteJson shows it after
        // the change. START or STARTREQUESTED switches it on, and STOP, STOPREQUESTED or CANCEL
        // off, in any case; other codes leave the state alone. All changes of one call share the
        // same time stamp.
        JsonObject body = r.obj(), m = find("remotes", "Id", s(body, "Id"));
        if (m == null) return null;
        String now = now();
        String code = s(body, "CurrentStateCode");
        if (code != null) {
            boolean on = code.equalsIgnoreCase("STARTREQUESTED") || code.equalsIgnoreCase("START");
            boolean off = code.equalsIgnoreCase("STOPREQUESTED") || code.equalsIgnoreCase("STOP") || code.equalsIgnoreCase("CANCEL");
            if (on || off) {
                m.addProperty("Running", on);
                m.addProperty("StateUpdatedUTC", now);
            }
        }
        if (dbl(body, "RuntimeMinutes") != null) {
            // Fractions of a minute are dropped: 30.9 gives 30.
            m.addProperty("RuntimeMinutes", dbl(body, "RuntimeMinutes").intValue());
            m.addProperty("RuntimeMinutesUpdatedUTC", now);
        }
        for (String p : PARAMS) {
            if (!body.has(p) || !body.get(p).isJsonObject()) continue;
            String to = s(body.getAsJsonObject(p), "ValueUpdatingTo");
            if (to == null) continue;
            // Source and destination arrive as equipment ids and are stored as that bin's queue
            // slot, "0" when the bin has none; friendly() reverses this. A value naming no
            // equipment is stored as sent.
            if (p.equals("ParamSource") || p.equals("ParamDestination")) {
                JsonObject bin = find("equipment", "Id", to);
                to = bin != null ? or(s(bin, "Queueslotid"), "0") : to;
            }
            JsonObject stored = new JsonObject();
            stored.addProperty("ValuePLC", to);
            stored.addProperty("ValueUpdatedUTC", now);
            m.add(p, stored);
        }
        return remoteJson(m);
    }

    // ---- notifications ------------------------------------------------------------------------------

    Object notificationSettings(Backend.Req r) {
        // Both "___" and "x¤y" in the path segment become ':' before the lookup. Each notification
        // type's Value is a bit, and Notify is true when the device's mask has it: mask 5 with
        // Values 1, 2 and 4 gives true, false, true. An unknown device reads as mask 0, so every
        // type is false.
        String device = r.p("device").replace("___", ":").replace("x¤y", ":");
        JsonObject devices = data().has("notificationDevices") ? data().getAsJsonObject("notificationDevices") : new JsonObject();
        long bits = devices.has(device) ? devices.get(device).getAsLong() : 0;
        JsonArray out = new JsonArray();
        for (JsonObject t : all("notificationTypes", x -> true)) {
            JsonObject o = new JsonObject();
            o.addProperty("Code", s(t, "Code"));
            o.addProperty("Local", tr(s(t, "Code"), r.lang));
            o.addProperty("Value", t.get("Value").getAsLong());
            o.addProperty("Notify", (bits & t.get("Value").getAsLong()) != 0);
            out.add(o);
        }
        return out;
    }

    Object registerDevice(Backend.Req r, boolean register) {
        // Stores the settings mask under the deviceId exactly as the body sends it. Unregistering,
        // or registering without settings, stores 0 instead of removing the entry. Fractions are
        // cut, so 5.7 gives 5. The reply is "false" only when deviceId is missing.
        JsonObject body = r.obj();
        if (s(body, "deviceId") == null) return "false";
        if (!data().has("notificationDevices")) data().add("notificationDevices", new JsonObject());
        Double settings = dbl(body, "settings");
        data().getAsJsonObject("notificationDevices").addProperty(s(body, "deviceId"), register && settings != null ? settings.longValue() : 0L);
        return "true";
    }

    Object newPassword(Backend.Req r) {
        // Stores the new password on the caller's user object. A missing or empty one is refused
        // with success false, and nothing changes.
        String password = s(r.obj(), "password");
        JsonObject res = new JsonObject();
        res.addProperty("success", password != null && !password.isEmpty());
        if (password != null && !password.isEmpty()) r.user.addProperty("password", password);
        return res;
    }

    // ---- terminology --------------------------------------------------------------------------------

    Object terminology(Backend.Req r) {
        // Gives one entry per terminology code, with its text in the requested language, empty
        // when missing, and the English text beside it. The language is lowercased to match the
        // column names.
        String lang = r.p("lang").toLowerCase();
        JsonArray out = new JsonArray();
        for (JsonObject t : all("terminology", x -> true)) {
            JsonObject o = new JsonObject();
            o.addProperty("code", s(t, "code"));
            o.addProperty("local", or(s(t, lang)));
            o.addProperty("en", s(t, "en"));
            out.add(o);
        }
        return out;
    }

    Object valueset(String name) {
        // Returns the named value list from valuesets as stored, or an empty array when there is
        // no such list.
        JsonObject sets = data().getAsJsonObject("valuesets");
        return sets != null && sets.has(name) ? sets.get(name) : new JsonArray();
    }

    /** The text for a terminology code in a language (English when missing, the code when unknown). */
    String tr(String code, String lang) {
        // Falls back in order: the language's text, then English, then the code itself. An empty
        // text counts as missing through or(), and a null code stays null.
        if (code == null) return null;
        JsonObject t = find("terminology", "code", code);
        return t == null ? code : or(s(t, lang), or(s(t, "en"), code));
    }

    /** The code of a value list whose text (in any language) or code is the given text. */
    private String code(String set, String text) {
        // Returns the first code, in value-list order, whose code or any terminology text in any
        // language equals the text ignoring case; JSON null texts are skipped. Unmatched text is
        // returned unchanged, so saveFacility then stores the text itself.
        for (JsonElement e : (JsonArray) valueset(set)) {
            String c = s(e.getAsJsonObject(), "code");
            JsonObject t = find("terminology", "code", c);
            if (text.equalsIgnoreCase(c) || t != null && t.entrySet().stream().anyMatch(x -> !x.getValue().isJsonNull() && text.equalsIgnoreCase(x.getValue().getAsString())))
                return c;
        }
        return text;
    }

    // ---- data helpers -------------------------------------------------------------------------------

    private JsonObject data() { return b.data(); }

    JsonArray list(String collection) { return Backend.arr(data(), collection); }

    List<JsonObject> all(String collection, Predicate<JsonObject> keep) {
        // The objects are those list() holds, not copies, so changing one changes the data.
        // Sorting or filtering the returned list leaves the collection's order as it is. Entries
        // that are not objects are skipped.
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(collection)) if (e.isJsonObject() && keep.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    JsonObject find(String collection, String key, String id) {
        // Returns the first object whose key, read as text through s(), equals id, so a numeric 7
        // in the data matches "7". A null id finds nothing.
        if (id == null) return null;
        for (JsonObject o : all(collection, x -> id.equals(s(x, key)))) return o;
        return null;
    }

    JsonArray forPlant(String collection, String fid) {
        JsonArray out = new JsonArray();
        // Matches the capitalised PlantRef key, which is not the lower-case plantRef of crops,
        // fields and stored settings.
        all(collection, x -> fid.equals(s(x, "PlantRef"))).forEach(out::add);
        return out;
    }

    private java.util.Optional<JsonObject> facilityOf(Backend.Req r) {
        return java.util.Optional.ofNullable(find("facilities", "id", r.p("fid")));
    }

    private boolean sees(JsonObject user, JsonObject f) {
        // True when the user's id is among the facility's users; a user without an id sees no
        // facility.
        for (JsonElement id : Backend.arr(f, "users")) if (id.getAsString().equals(s(user, "id"))) return true;
        return false;
    }

    List<JsonObject> bins(String fid) {
        // Only Storage equipment counts as a bin.
        return all("equipment", e -> fid.equals(s(e, "PlantRef")) && "Storage".equals(s(e, "TypeCode")));
    }

    static JsonObject contains(JsonObject bin) {
        // Gives the content object, or null for a missing bin, a bin without Contains, or one
        // whose Contains is JSON null; callers read null as an empty bin.
        return bin != null && bin.has("Contains") && bin.get("Contains").isJsonObject() ? bin.getAsJsonObject("Contains") : null;
    }

    private static int amount(JsonObject bin) {
        // Fill level as a whole percent of the bin's Details Volume: 45 m³ in 60 gives 75. It is
        // capped at 100, and is 0 for an empty bin or one without a capacity.
        JsonObject c = contains(bin);
        double cap = bin.has("Details") ? dbl(bin.getAsJsonObject("Details"), "Volume", 0) : 0;
        return c == null || cap <= 0 ? 0 : (int) Math.min(100, Math.round(100 * dbl(c, "Volume", 0) / cap));
    }

    private String cropName(JsonObject contains) {
        // Catalogue name of the content's crop; an empty string when the bin is empty or the crop
        // id is unknown.
        JsonObject crop = contains == null ? null : find("crops", "Id", s(contains, "Crop"));
        return crop == null ? "" : s(crop, "name");
    }

    private String cropSpecies(JsonObject contains) {
        JsonObject crop = contains == null ? null : find("crops", "Id", s(contains, "Crop"));
        return crop == null ? "" : or(s(crop, "species"));
    }

    private static String season(JsonObject contains) {
        // Uses the stored Season, else the first four characters of StorageDate, else an empty
        // string.
        String d = s(contains, "StorageDate");
        return or(s(contains, "Season"), d != null && d.length() >= 4 ? d.substring(0, 4) : "");
    }

    private String dryerName(JsonObject d) {
        // Uses the name of the equipment DryerId points to, else the stored DrierName, else an
        // empty string.
        return or(s(find("equipment", "Id", s(d, "DryerId")), "Name"), or(s(d, "DrierName")));
    }

    private String newId(String collection, String key, String prefix) {
        // Gives one above the highest all-digit suffix among ids with this prefix: E1, E7 and EX
        // give E8, and an empty collection gives E1. Ids that do not fit, such as EX, are ignored.
        int max = 0;
        for (JsonObject o : all(collection, x -> true)) {
            String id = s(o, key);
            if (id != null && id.startsWith(prefix) && id.substring(prefix.length()).matches("\\d+"))
                max = Math.max(max, Integer.parseInt(id.substring(prefix.length())));
        }
        return prefix + (max + 1);
    }

    private static JsonObject content(String header, String type, String value) {
        // The smallest sheet element: a header code, a display type such as label, date, datetime
        // or translate, and the value as text.
        JsonObject c = new JsonObject();
        c.addProperty("Header", header);
        c.addProperty("Type", type);
        c.addProperty("Content", value);
        return c;
    }

    private static JsonObject card(String type, JsonArray contents) {
        JsonObject c = new JsonObject();
        // Header and Icon start as JSON null; chartCard sets Header afterwards.
        c.add("Header", JsonNull.INSTANCE);
        c.add("Icon", JsonNull.INSTANCE);
        c.addProperty("Type", type);
        c.add("Contents", contents);
        return c;
    }

    private static JsonObject section(String header, JsonArray actions, JsonElement... cards) {
        // Action is JSON null when none is given, and the cards go into a new array in argument
        // order.
        JsonObject s = new JsonObject();
        s.addProperty("Header", header);
        s.add("Action", actions == null ? JsonNull.INSTANCE : actions);
        JsonArray cs = new JsonArray();
        for (JsonElement c : cards) cs.add(c);
        s.add("Cards", cs);
        return s;
    }

    private static JsonArray action(String type, String name) {
        JsonObject a = new JsonObject();
        a.addProperty("Type", type);
        a.addProperty("Name", name);
        JsonArray out = new JsonArray();
        out.add(a);
        return out;
    }

    static JsonObject pick(JsonObject o, String... keys) {
        // Copies only the named keys, in the given order, each deep-copied so the reply shares
        // nothing with the data. Missing keys, and every key of a null object, give JSON null.
        JsonObject out = new JsonObject();
        for (String k : keys) out.add(k, o != null && o.has(k) ? o.get(k).deepCopy() : JsonNull.INSTANCE);
        return out;
    }

    private static void setIf(JsonObject o, String k, String v) {
        if (v != null) o.addProperty(k, v);
    }

    /** A posted value as stored: "null" and numbers or booleans sent as text become what they stand for. */
    private static JsonElement value(JsonElement v) {
        // Only text is converted: "null" to JSON null, and "true" or "false" in exactly that case
        // to booleans. Other text, numeric text included, stays text. Numbers, booleans, objects
        // and arrays are kept as sent.
        if (v == null || v.isJsonNull()) return JsonNull.INSTANCE;
        if (!v.isJsonPrimitive() || !v.getAsJsonPrimitive().isString()) return v;
        String t = v.getAsString();
        if (t.equals("null")) return JsonNull.INSTANCE;
        if (t.equals("true") || t.equals("false")) return new JsonPrimitive(Boolean.parseBoolean(t));
        return v;
    }

    static String s(JsonObject o, String k) {
        // Gives null for a missing object, a missing key, JSON null and the text "null". Numbers
        // give their text (5 gives "5", 5.5 gives "5.5"), and objects or arrays their JSON.
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) return null;
        JsonElement v = o.get(k);
        if (!v.isJsonPrimitive()) return v.toString();
        String t = v.getAsString();
        return t.equals("null") ? null : t;
    }

    static Double dbl(JsonElement v) {
        // Parses text too, trimmed, with a comma read as a decimal point, so "7,5" gives 7.5.
        // Non-numeric text, booleans, objects and arrays give null.
        if (v == null || v.isJsonNull() || !v.isJsonPrimitive()) return null;
        try {
            return Double.parseDouble(v.getAsString().trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Double dbl(JsonObject o, String k) { return o == null ? null : dbl(o.get(k)); }

    static double dbl(JsonObject o, String k, double fallback) {
        Double d = dbl(o, k);
        return d == null ? fallback : d;
    }

    static int intOf(JsonElement v) {
        // Truncates toward zero: 7.9 gives 7 and -7.9 gives -7. Anything dbl cannot read gives 0.
        Double d = dbl(v);
        return d == null ? 0 : d.intValue();
    }

    static int intOf(JsonObject o, String k) { return o == null ? 0 : intOf(o.get(k)); }

    static Boolean bool(JsonElement v) {
        // Case-insensitive and trimmed, so " TRUE" counts. Any other value gives null, which the
        // overloads below turn into their fallback.
        if (v == null || v.isJsonNull() || !v.isJsonPrimitive()) return null;
        String t = v.getAsString().trim();
        return t.equalsIgnoreCase("true") ? Boolean.TRUE : t.equalsIgnoreCase("false") ? Boolean.FALSE : null;
    }

    static Boolean bool(JsonObject o, String k, boolean fallback) {
        Boolean v = o == null ? null : bool(o.get(k));
        return v == null ? fallback : v;
    }

    static boolean bool(JsonObject o, String k) { return bool(o, k, false); }

    static JsonElement num(Double d) {
        // Whole values below 1e15 in size are stored as integers, so 12.0 is written as 12 and
        // 12.5 stays. null and NaN become JSON null.
        if (d == null || d.isNaN()) return JsonNull.INSTANCE;
        return d == Math.rint(d) && Math.abs(d) < 1e15 ? new JsonPrimitive(d.longValue()) : new JsonPrimitive(d);
    }

    static JsonElement num(double d) { return num(Double.valueOf(d)); }

    static String or(String v) { return v == null ? "" : v; }

    /**
     * Unlike the one-argument form, this also treats an empty string as missing.
     */
    static String or(String v, String fallback) { return v == null || v.isEmpty() ? fallback : v; }

    private static String join(String a, String b) {
        // Puts the species in brackets after the crop: "Wheat" and "Winter" give "Wheat (Winter)".
        // Without a species it gives just the crop, and a missing crop gives an empty string.
        return or(a) + (b == null || b.isEmpty() ? "" : " (" + b + ")");
    }

    private static String pct(String v) { return v == null ? "-" : v + " %"; }

    private static String fmtKg(Double kg) {
        // Rounds to whole kilos and groups thousands with spaces: 12345.6 gives "12 346 kg", and
        // null gives "-".
        return kg == null ? "-" : String.format(Locale.ROOT, "%,d kg", Math.round(kg)).replace(',', ' ');
    }

    /**
     * Hours and two-digit minutes: 135 gives "2:15", 59 gives "0:59".
     */
    private static String minutes(int min) { return String.format(Locale.ROOT, "%d:%02d", min / 60, min % 60); }

    /**
     * Current UTC time as ISO text cut to whole seconds, the form of every timestamp this class
     * writes.
     */
    static String now() { return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString(); }

    private static LocalDate day(String iso) {
        // UTC calendar day of an ISO stamp, so 01:00 at +02:00 belongs to the previous UTC day.
        // The stamp needs an offset or Z, since OffsetDateTime.parse throws without one.
        return OffsetDateTime.parse(iso).withOffsetSameInstant(ZoneOffset.UTC).toLocalDate();
    }

    private static String stamp(String iso) {
        // The same instant as fixed-width UTC digits, so comparing two stamps as text orders them
        // in time, as the paging in loadingSheet needs.
        LocalDateTime t = OffsetDateTime.parse(iso).withOffsetSameInstant(ZoneOffset.UTC).toLocalDateTime();
        return t.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
    }
}
