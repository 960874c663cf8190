/*
 * Finds where an asset of a named asset pack is stored on disk.
 */
package asset;

public interface AssetLocator {
    AssetPackFileLocation locate(String packName, String assetPath);
}
