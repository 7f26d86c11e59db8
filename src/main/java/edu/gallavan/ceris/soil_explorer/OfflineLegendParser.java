/*
 * Reads a JSON file from the app's private storage, maps it with Gson onto the nested layer and
 * legend classes below, and decodes each legend's base64 image into a Bitmap. The result maps
 * legend labels to bitmaps in the order they appear across all layers.
 */
package edu.gallavan.ceris.soil_explorer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

public class OfflineLegendParser
{

	public LinkedHashMap<String, Bitmap> legendData(String fileName, Context context) throws Exception
	{
		
		
		String json = readFile(fileName, context);

		JsonDataO jsonDataO = new Gson().fromJson(json, JsonDataO.class);
		LinkedHashMap<String, Bitmap> legendToBitmap = new LinkedHashMap<String, Bitmap>();
		for(Layers layers : jsonDataO.layers)
		{
			for(Legend legend : layers.legend)
			{
				// The image text is base64-decoded into raw bytes, then handed to BitmapFactory;
				// bytes that are not a decodable image yield a null bitmap.
				Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(Base64.decode(
						legend.imageData.getBytes(), Base64.DEFAULT)));
				// A label repeated in another layer replaces the earlier bitmap but keeps the
				// first entry's position in the map.
				legendToBitmap.put(legend.label, bitmap);
			}
		}
		
		return legendToBitmap;
	}

	private String readFile(String fname, Context context) throws IOException
	{
		FileInputStream fis = context.openFileInput(fname);
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int read;
		while ((read = fis.read(buffer)) != -1)
		{
			content.write(buffer, 0, read);
		}

		fis.close();
		// Bytes are turned into text with the platform default charset.
		return content.toString();

	}
	
	static class JsonDataO
	{
		List<Layers> layers;
	}

	static class Layers
	{
		int layerId;
		String layerName;
		List<Legend> legend;
	}
	
	static class Legend
	{
		String url;
		String label;
		String imageData;
		String contentType;
		int height;
		int width;
	}

}
