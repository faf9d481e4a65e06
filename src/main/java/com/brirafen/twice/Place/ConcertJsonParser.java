/*
 * Parses the seat file one level at a time: the zone parser keeps each zone's rows as a raw
 * JSONArray, which the caller hands to the row parser, whose seats array goes in turn to the seat
 * parser. Each map is keyed by the name field; a duplicate name keeps its first position but takes
 * the later value. A bad or missing field at any level stops that call with JSONException and
 * nothing partial is returned.
 */
package com.brirafen.twice.Place;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * Reads the seat file (current.json):
 * {"id","name","deployed","dates":[{"date","index"}],
 *  "zones":[{"name","index","defaultData","rows":[{"name","index","seats":[{"name","index","data"}]}]}]}
 * Every map keeps the file's order. A missing field throws JSONException.
 */
public class ConcertJsonParser {

    /**
     * The top-level fields, read as strings.
     */
    public static class ConcertInfoData {
        public String id;
        public String name;
        public String deployed;
    }

    public static class ConcertDateData {
        // date text ("YYYY-MM-DD") -> date index
        public LinkedHashMap<String, Integer> date = new LinkedHashMap<String, Integer>();
    }

    /**
     * The rows stay unparsed until concertSectionRowParser is called with jsonArray.
     */
    public static class ZoneData {
        public int index;
        // the zone's rows
        public JSONArray jsonArray;
        // 12 comma-separated values, used by seats whose data is "0"
        public String defaultData;
    }

    public static class SectionZoneData {
        public LinkedHashMap<String, ZoneData> zoneIndex = new LinkedHashMap<String, ZoneData>();
    }

    /**
     * The seats stay unparsed until concertSectionSeatParser is called with jsonArray.
     */
    public static class RowData {
        public int index;
        // the row's seats
        public JSONArray jsonArray;
    }

    public static class SectionRowData {
        public LinkedHashMap<String, RowData> rowIndex = new LinkedHashMap<String, RowData>();
    }

    public static class SeatData {
        public int index;
        public String data;
    }

    public static class SectionSeatData {
        public LinkedHashMap<String, SeatData> seatData = new LinkedHashMap<String, SeatData>();
    }

    public ConcertInfoData concertInfoParser(JSONObject json) throws JSONException {
        ConcertInfoData info = new ConcertInfoData();
        info.id = json.getString("id");
        info.name = json.getString("name");
        info.deployed = json.getString("deployed");
        return info;
    }

    public ConcertDateData concertDateParser(JSONObject json) throws JSONException {
        ConcertDateData dateData = new ConcertDateData();
        JSONArray dates = json.getJSONArray("dates");
        for (int i = 0; i < dates.length(); i++) {
            JSONObject item = dates.getJSONObject(i);
            // For a repeated date, the later index replaces the earlier one.
            dateData.date.put(item.getString("date"), item.getInt("index"));
        }
        return dateData;
    }

    public SectionZoneData concertSectionZoneParser(JSONObject json) throws JSONException {
        SectionZoneData zoneData = new SectionZoneData();
        JSONArray zones = json.getJSONArray("zones");
        for (int i = 0; i < zones.length(); i++) {
            JSONObject item = zones.getJSONObject(i);
            ZoneData zone = new ZoneData();
            zone.index = item.getInt("index");
            // Kept raw; only the zone chosen later needs its rows parsed.
            zone.jsonArray = item.getJSONArray("rows");
            zone.defaultData = item.getString("defaultData");
            zoneData.zoneIndex.put(item.getString("name"), zone);
        }
        return zoneData;
    }

    /**
     * Takes a ZoneData.jsonArray, not the whole file.
     */
    public SectionRowData concertSectionRowParser(JSONArray rows) throws JSONException {
        SectionRowData rowData = new SectionRowData();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject item = rows.getJSONObject(i);
            RowData row = new RowData();
            row.index = item.getInt("index");
            row.jsonArray = item.getJSONArray("seats");
            rowData.rowIndex.put(item.getString("name"), row);
        }
        return rowData;
    }

    /**
     * Takes a RowData.jsonArray, not the whole file.
     */
    public SectionSeatData concertSectionSeatParser(JSONArray seats) throws JSONException {
        SectionSeatData seatData = new SectionSeatData();
        for (int i = 0; i < seats.length(); i++) {
            JSONObject item = seats.getJSONObject(i);
            SeatData seat = new SeatData();
            seat.index = item.getInt("index");
            // Kept as text; resolving "0" to the zone's defaultData is left to the caller.
            seat.data = item.getString("data");
            seatData.seatData.put(item.getString("name"), seat);
        }
        return seatData;
    }
}
