/*
 * Holds a titled invitation section, visible by default, with its records, which start as an empty
 * list.
 */
package invitation.model;

import java.util.ArrayList;
import java.util.List;

public class InvitationDetail {
    public boolean visible = true;
    public String title;
    public String description;
    public List<InvitationRecord> records = new ArrayList<>();
}
