package com.sysanex.driverapp.ui.map

import org.osmdroid.tileprovider.tilesource.XYTileSource

/** Carto's light basemap ("light_all") as an osmdroid tile source, shared by the map screens. */
object CartoLightTileSource {
    private val instance =
        XYTileSource(
            "CartoLight",
            0,
            20,
            256,
            ".png",
            arrayOf(
                "https://a.basemaps.cartocdn.com/light_all/",
                "https://b.basemaps.cartocdn.com/light_all/",
                "https://c.basemaps.cartocdn.com/light_all/",
                "https://d.basemaps.cartocdn.com/light_all/",
            ),
            "© OpenStreetMap contributors © CARTO",
        )

    fun getInstance(): XYTileSource = instance
}
