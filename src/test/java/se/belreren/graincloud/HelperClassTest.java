/*
 * Checks two parsing helpers under Robolectric. Plant.fillPlant reads a JSON object in which some
 * keys hold JSON null or are absent. HelperClass.getWeightOneDecimal turns a kilogram weight into
 * a one-decimal tonne string, and getValueWithoutUnit reads the number back out of it.
 */
package se.belreren.graincloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.belreren.graincloud.model.Plant;

@RunWith(RobolectricTestRunner.class)
public class HelperClassTest {

    @Test
    public void jsonNullAndMissingFieldsReadAsNull() throws Exception {
        // resellerName and capabilities are JSON null and currency is absent, so both kinds of gap
        // are covered. A null capabilities still comes back as an empty list, not as null.
        JSONObject json = new JSONObject("{\"id\":\"7\",\"name\":\"North farm\",\"description\":\"\",\"type\":\"Grains\","
                + "\"status\":\"ACTIVE\",\"lastConnect\":\"\",\"reportingKey\":\"k\",\"languageCode\":\"sv\","
                + "\"resellerName\":null,\"capabilities\":null}");
        Plant plant = Plant.fillPlant(json);
        assertEquals("North farm", plant.getName());
        assertNull(plant.getResellerName());
        assertNull(plant.getCurrency());
        assertEquals(0, plant.getCapabilities().size());
    }

    @Test
    public void shownWeightInTonnesReadsBackToKilograms() {
        String shown = HelperClass.getWeightOneDecimal(12500);
        assertEquals("12.5 t", shown);
        // 12500 kg shows as "12.5 t". Stripping the unit gives 12.5, and multiplying by 1000 gives
        // 12500 again.
        assertEquals(12500.0, 1000 * HelperClass.getValueWithoutUnit(shown), 0.001);
    }
}
