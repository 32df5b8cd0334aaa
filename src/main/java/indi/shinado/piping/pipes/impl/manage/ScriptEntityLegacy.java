package indi.shinado.piping.pipes.impl.manage;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * An alias as older versions stored it; UpdateHelper copies each into a ScriptEntity.
 */
@Table(name = "Script")
public class ScriptEntityLegacy extends Model {

    @Column(name = "name")
    public String name;

    @Column(name = "script")
    public String script;

    public String getScript() {
        return script;
    }
}
