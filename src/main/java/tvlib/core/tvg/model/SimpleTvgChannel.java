/*
 * Plain immutable implementation of TvgChannel that stores the four constructor values and returns
 * them unchanged.
 */
package tvlib.core.tvg.model;

public class SimpleTvgChannel implements TvgChannel {

    private final String name;
    private final String tvgId;
    private final String tvgName;
    private final int tvgShift;

    public SimpleTvgChannel(String name, String tvgId, String tvgName, int tvgShift) {
        this.name = name;
        this.tvgId = tvgId;
        this.tvgName = tvgName;
        this.tvgShift = tvgShift;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getTvgId() {
        return tvgId;
    }

    @Override
    public String getTvgName() {
        return tvgName;
    }

    @Override
    public int getTvgShift() {
        return tvgShift;
    }
}
