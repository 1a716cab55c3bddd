package se.belreren.graincloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.belreren.graincloud.model.HarvestYear;

@RunWith(RobolectricTestRunner.class)
public class HarvestYearTest {

    @Test
    public void oneParserReadsTheCurrentYearAndTheCreateReply() {
        HarvestYear current = HarvestYear.fillHarvestYear("{\"CurrentYear\":2026,\"NumberOfFields\":4,\"NumberOfCrops\":3}");
        assertEquals(2026, current.getCurrentYear());
        assertEquals(4, current.getNumberOfFields());
        assertFalse(current.isSuccess());

        HarvestYear created = HarvestYear.fillHarvestYear("{\"Success\":true,\"CreatedHarvestYear\":2027,\"Message\":\"harvest_year_created\"}");
        assertTrue(created.isSuccess());
        assertEquals(2027, created.getCreatedHarvestYear());
        assertEquals(-1, created.getNumberOfFields());
    }
}
