package indi.shinado.piping.icons

import com.activeandroid.Model
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import indi.shinado.piping.downloadable.Payable

@Table(name = "IconPack")
class IconPackItem(sId: Int, packageName: String, name: String, preview: String, json: String,
                    url: String, pricing: String): Model(), Payable{

    @Column(name = "sId")
    var sId = 0

    @Column(name = "packageName")
    var packageName = ""

    @Column(name = "name")
    var name = ""

    @Column(name = "preview")
    var preview = ""

    @Column(name = "json")
    var json = ""

    @Column(name = "url")
    var url = ""

    @Column(name = "pricing")
    var pricing = ""

    private val icons = ArrayList<Icon>()

    override fun getServerId() = sId
    /**
     * For name "Flat" and sId 3, this gives "icon_Flat_3".
     */
    override fun getSku() = "icon_${name}_$sId"
    /**
     * An empty pricing means the item is free. purchase() clears pricing, so a bought item then
     * reports itself as free.
     */
    override fun isFree() = pricing.isEmpty()
    override fun purchase() { pricing = "" }

    init {
        this.sId = sId
        this.packageName = packageName
        this.name = name
        this.preview = preview
        this.json = json
        this.url = url
        this.pricing = pricing
    }

    constructor(): this(0, "", "", "", "", "", "")

    fun saveWithIcons(): Long {
        icons.forEach { it.save() }
        // Icons are written first. super.save() keeps this call from re-entering the save()
        // override below.
        return super.save()
    }

    override fun save(): Long? {
        return saveWithIcons()
    }

}
