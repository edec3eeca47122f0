package cz.melderio.cvut.testit;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
