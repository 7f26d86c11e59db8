/*
 * Reads a whole file at a path into one string, decoding its bytes with the platform's default
 * charset.
 */
package edu.gallavan.ceris.soil_explorer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ReadStringFromFile {

    /**
     * The whole text of the file; throws when it is missing.
     */
    public static String stringFromFile(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)));
    }
}
