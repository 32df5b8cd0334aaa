/*
 * Persists a downloadable, possibly paid icon pack as an ActiveAndroid row in table IconPack. A
 * pack is built either from explicit values or from a store entity. Saving goes through
 * saveWithIcons, so the pack's Icon rows are written before the pack row.
 */
package indi.shinado.piping.icons

import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import indi.shinado.piping.downloadable.BaseEntity
import indi.shinado.piping.downloadable.PayableDownloadable

@Table(name = "IconPack")
class IconPackItem(sId: Int, packageName: String, name: String, preview: String, json: String,
                    url: String, pricing: String): PayableDownloadable(){

    @Column(name = "packageName")
    var packageName = ""

    @Column(name = "json")
    var json = ""

    private val icons = ArrayList<Icon>()

    override fun getServerId() = sid
    /**
     * For name "Mono" and sid 7, this gives "icon_Mono_7".
     */
    override fun getSku() = "icon_${name}_$sid"
    override fun isFree() = pricing.isEmpty()
    /**
     * Clearing pricing makes isFree return true afterwards.
     */
    override fun purchase() { pricing = "" }

    init {
        this.sid = sId
        this.packageName = packageName
        this.name = name
        this.preview = preview
        this.json = json
        this.url = url
        this.pricing = pricing
    }

    constructor(): this(0, "", "", "", "", "", "")

    /**
     * A pack from the store; its className is the pack's id.
     */
    constructor(entity: BaseEntity): this(entity.sid, entity.className ?: "", entity.name ?: "",
            entity.preview ?: "", "", entity.url ?: "", entity.pricing ?: "")

    fun getPackName() = name

    /**
     * For a pack built from a store entity, this is the entity's className.
     */
    fun getPackId() = packageName

    fun saveWithIcons(): Long {
        icons.forEach { it.save() }
        // super.save bypasses this class's save override below.
        return super.save()
    }

    override fun save(): Long? {
        return saveWithIcons()
    }

}
