package edu.gallavan.ceris.soil_explorer;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class readAssets {

    /**
     * Copies the asset into the cache directory once; later calls return the cached file without
     * opening the asset again. Any failure is rethrown unchecked.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public File getAsset(String assetname, Context context){
        //Create a File object to store the copied file
        File assetFile = new File(context.getCacheDir()+"/"+assetname);
        //Already copied to the cache
        if (assetFile.exists()) {
            return assetFile;
        }
        try {
            //Open the file from the assets
            InputStream assetStream = context.getAssets().open(assetname);
            //Copy it to the disc in chunks until the end of the asset
            byte[] buffer = new byte[8192];
            int read;
            FileOutputStream outfile = new FileOutputStream(assetFile);
            while ((read = assetStream.read(buffer)) != -1) {
                outfile.write(buffer, 0, read);
            }
            assetStream.close();
            outfile.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return assetFile;
    }

}
