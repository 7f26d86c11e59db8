package edu.gallavan.ceris.soil_explorer;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * HexDumpUtil is a utility class that extracts the legend or the
 * description from a saved service response file.
 *
 * There are two ways to extract data
 * 1. Hexdump Legend
 * 2. Hexdump Description
 *
 * Description is extracted using hexDumpUtilDescription => hexDumpExtract => extractDescription
 * Legend is extracted using hexDumpUtilLegend => hexDumpExtract => extractLegend
 */
public class HexDumpUtil {

    /**
     * hexDumpExtract reads the file and collects its text until the start
     * marker and then the stop marker have been found.
     * The bytes are converted to characters and appended to sbText, row by
     * row (16 bytes); ASCII control characters are replaced by ".".
     *
     * Part 1 compares every character with the start marker and resets the
     * counter to 0 when a character doesn't match.
     * Part 2 begins once the whole start marker was read and looks for the
     * stop marker in the same way.
     * Reading stops after the row in which both markers were completely read.
     */
    public static StringBuilder hexDumpExtract(File path, String startMarker, String stopMarker, int type) throws IOException {

        // Reads byte by byte, so each byte becomes one char of 0..255. Multi-byte characters come
        // out as separate chars, which the extract methods write back as the same bytes.
        InputStream is = new FileInputStream(path);
        char[] startMark = startMarker.toCharArray();
        char[] stopMark = stopMarker.toCharArray();
        int numCharReadStart = 0;
        int numCharReadStop = 0;

        StringBuilder sbText = new StringBuilder(); //StringBuilder to store the results
        StringBuilder sbRow;

        while (is.available() > 0) {
            sbRow = new StringBuilder(); //reset the row string builder for every new row

            // read a single row (16 bytes) into a buffer or less
            for (int i = 0; i < 16; i++) {
                if (is.available() > 0) {


                    int valueInt = is.read();

                    //get the text (stripping out less readable/human parsable ASCII)
                    if (valueInt >= 0x80 || !Character.isISOControl(valueInt)) {
                        char curChar = (char) valueInt;
                        sbRow.append(curChar); //append only meaningful char value

                        if(type==1){
                            //part1 --> startmarker Searching
                            if (numCharReadStart < startMark.length) {
                                if (curChar == startMark[numCharReadStart]) {
                                    ++numCharReadStart;
                                } else {
                                    //Reset this pointer to 0
                                    numCharReadStart = 0;
                                }
                            }else {
                                //part2 --> Stopmarker  Searching
                                if (numCharReadStop < stopMark.length) {
                                    if (curChar == stopMark[numCharReadStop]) {
                                        ++numCharReadStop;
                                    }
                                    else {
                                        //Reset this pointer to 0
                                        numCharReadStop = 0;
                                    }
                                }
                            }
                        }else{
                            //part1 --> startmarker Searching
                            if(numCharReadStart < startMark.length){
                                if (curChar == startMark[numCharReadStart]) {
                                    ++numCharReadStart;
                                } else {
                                    numCharReadStart = 0;
                                }
                            }else {
                                //part2 --> Stopmarker  Searching
                                if(numCharReadStop < stopMark.length){

                                    if (curChar == stopMark[numCharReadStop]) {
                                        ++numCharReadStop;
                                    } else {
                                        //Reset this pointer to 0
                                        numCharReadStop = 0;
                                    }
                                }
                            }
                        }

                    } else {
                        sbRow.append("."); //replace ISOControl values with . in the literal text translation to avoid weirdness
                    }


                } else {
                    // Do not even attempt reading anymore if we have already reached the end of file
                    break;
                }
            }
            // Rows are appended whole, so up to 15 bytes after the stop marker are kept. If a
            // marker is never matched, the whole file is returned.
            sbText.append(sbRow);

            if(type==1){
                //Decide whether to stop or continue for the legend
                if (numCharReadStart == startMark.length && numCharReadStop == stopMark.length) {
                    break;
                }
            }else{

                //Decide whether to stop or continue for descriptions
                if (numCharReadStart == startMark.length && numCharReadStop == stopMark.length) {
                    break;
                }
            }
        }

        is.close();

        return sbText;

    }

    public static void extractLegend(String fileName,StringBuilder sbText, Context context) throws IOException {
        String text = sbText.toString();
        // +28 skips the start marker except its final "{", so the result begins with "{". The end
        // index keeps "}]}]}" itself. For example, "...\"contents\":{\"a\":[{}]}]}}" yields
        // "{\"a\":[{}]}]}". Both markers must occur in sbText.
        String legend = text.substring(text.indexOf("{\"name\":\"legend\",\"contents\":") + 28, text.indexOf("}]}]}") + 5);
        try {
            // MODE_PRIVATE replaces any earlier file of this name in app storage. ISO-8859-1 turns
            // each char back into the byte it was read from.
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(legend.getBytes(StandardCharsets.ISO_8859_1));
            fos.close();
        }catch (IOException e){
           e.printStackTrace();
           throw e;
        }

    }

    public static void extractDescription(String fileName,StringBuilder sbText, Context context) throws IOException {
        String text = sbText.toString();
        // +13 is the length of "<description>", so only the text between the tags is written.
        String description = text.substring(text.indexOf("<description>") + 13, text.indexOf("</description>"));
        try {
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(description.getBytes(StandardCharsets.ISO_8859_1));
            fos.close();
        }catch (IOException e){
           e.printStackTrace();
           throw e;
        }
    }

    public void hexDumpUtilLegend(String fileName, String filepath, Context context) throws Exception {
        File file;
        StringBuilder sbText;
        file = new File(filepath); //input for hex_dump function
        // The scan stops on "}]}]}}", but extractLegend cuts after "}]}]}", so the last brace is
        // left out.
        sbText = hexDumpExtract(file, "{\"name\":\"legend\",\"contents\":{", "}]}]}}", 1);
        extractLegend(fileName,sbText, context);
    }

    public void hexDumpUtilDescription(String fileName, String filepath,Context context) throws Exception {
        File file;
        StringBuilder sbText;
        file = new File(filepath); //input for hex_dump function
        sbText = hexDumpExtract(file, "<description>", "</description>", 0);
        extractDescription(fileName,sbText, context);
    }
}
