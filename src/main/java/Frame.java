/**
 * Object-grid entry of type 0 in the packed level data: two small values read by
 * SpriteData (fields 0 and 1) and mapped by EventCodeMapper.
 */
public class Frame {
    public int state;
    public int step;
}
