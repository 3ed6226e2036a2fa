/*
 * Holds an invitation code with its poster subtitle and image URLs.
 */
package invitation.model;

public class InvitationCode {
    public String code;
    public String subtitle;
    public String headImage;
    public String contentImage;
}
