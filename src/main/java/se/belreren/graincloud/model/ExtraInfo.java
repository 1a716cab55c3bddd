/*
 * Wraps a single BinOverview reference, set and read through its accessor pair.
 */
package se.belreren.graincloud.model;

public class ExtraInfo
{
    private BinOverview binOverview;

    public BinOverview getBinOverview()
    {
        return binOverview;
    }

    public void setBinOverview(BinOverview binOverview)
    {
        this.binOverview = binOverview;
    }
}
