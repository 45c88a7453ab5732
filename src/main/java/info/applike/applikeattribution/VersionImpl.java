/*
 * Packs major and minor into one long, with major in the upper 32 bits and minor in the lower 32.
 */
package info.applike.applikeattribution;

class VersionImpl implements Version {

    private final long version;

    VersionImpl(final long version) {
        this.version = version;
    }

    VersionImpl(final int major, final int minor) {
        // Masking stops a negative minor from sign-extending over the major bits; major 2 and
        // minor 5 pack to 0x200000005.
        this((((long) major) << 32) | (((long) minor) & 0xffffffffL));
    }

    @Override
    public int getMajor() {
        return (int) (version >> 32);
    }

    @Override
    public int getMinor() {
        return (int) (version & 0xffffffffL);
    }
}
