package indi.shinado.piping.pipes;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import com.ss.aris.open.pipes.entity.Pipe;

/**
 * A pipe the user has disabled: searches leave out the pipe with this id and executable.
 */
@Table(name = "DisabledPipe")
public class DisabledPipe extends Model {

    @Column(name = "pipeId")
    public int pipeId;

    @Column(name = "displayName")
    public String displayName;

    @Column(name = "searchName")
    public String searchName;

    @Column(name = "executable")
    public String executable;

    public DisabledPipe() {
    }

    public DisabledPipe(Pipe pipe) {
        pipeId = pipe.getId();
        displayName = pipe.getDisplayName();
        searchName = pipe.getSearchableName().toString();
        executable = pipe.getExecutable();
    }
}
