/*
 * An ActiveAndroid row in table Icon that links one component name in an icon pack to the image
 * url shown for it.
 */
package indi.shinado.piping.icons

import com.activeandroid.Model
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table

@Table(name = "Icon")
class Icon(componentName: String, packageName: String, url: String) : Model() {

    @Column(name = "componentName")
    var componentName: String = ""

    @Column(name = "packageName")
    var packageName: String = ""

    @Column(name = "url")
    var url: String = ""

    init {
        this.componentName = componentName
        this.packageName = packageName
        this.url = url
    }

    /**
     * ActiveAndroid builds rows through this no-argument constructor before filling the columns.
     */
    constructor(): this("", "", "")
}
