/*
 * Starts the ArcGIS runtime environment, then applies a license to it.
 */
package edu.gallavan.ceris.soil_explorer;

import com.esri.arcgisruntime.ArcGISRuntimeEnvironment;

/*
Registering ArcGIS runtime lite version
 */

public class runtimeArcGIS {

    public static void enableRun() {
        ArcGISRuntimeEnvironment.initialize();
        ArcGISRuntimeEnvironment.setLicense("YOUR_ARCGIS_RUNTIME_LICENSE_KEY");
    }
}
