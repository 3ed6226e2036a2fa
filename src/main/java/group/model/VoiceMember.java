/*
 * Marker interface with no methods, plus an empty nested implementation.
 */
package group.model;

public interface VoiceMember {


    class VoiceMemberImpl implements VoiceMember{

    }

}
