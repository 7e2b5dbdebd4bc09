/*
 * Holds one directed relation from a source patch to a target patch, with a relation definition
 * and a flag saying whether the relation covers the whole patch. Equality and hashing use only the
 * patch ids of both ends plus that flag, so the definition never affects set membership.
 */
package oracle.opatch.conflicttextualinterpreter;

import java.util.Objects;

public class NPatchRelation
{
  private IPatch from;
  private IPatch to;
  private NPatchRelationDefinition def;
  /**
   * Starts false and takes part in equals and hashCode, so changing it while the relation sits in
   * a hash set strands it there.
   */
  private boolean whole = false;
  
  public NPatchRelation(IPatch from, IPatch to,
    NPatchRelationDefinition def)
  {
    this.from = from;
    this.to = to;
    this.def = def;
  }

  public IPatch from()
  {
    return this.from;
  }

  public IPatch to()
  {
    return this.to;
  }
  
  public NPatchRelationDefinition getDef()
  {
    return this.def;
  }
  
  @Override
  public String toString()
  {
    // Only CONFLICT takes " with " and every other definition takes " of ", e.g. "[Patch A is
    // <description> with Patch B]".
    return "["+"Patch "+this.from.getPatchId()+" is "+this.def.getDescription()+ 
      (this.def.getRelationDefinition().equals(NPatchRelationDefinition.RelationDefinition.CONFLICT) ?
        " with " : " of ")+"Patch "+
      this.to.getPatchId()+"]";
  }

  public boolean isWholeRelation() {
    return whole;
  }

  public void setWholeRelation(boolean whole) {
    this.whole = whole;
  }
  
  @Override
  public boolean equals (Object obj)
  {
    if (this == obj) return true;
    if (!(obj instanceof NPatchRelation)) return false;
    NPatchRelation other = (NPatchRelation) obj;
    
  //need to add null check since patches can be null
    if((from == null) || (to == null) 
       || (other.from() == null) || (other.to() == null))
    {
      return false; 
    }
    
    return (this.from.getPatchId().equals(other.from.getPatchId())) &&
      (this.to.getPatchId().equals(other.to.getPatchId())) &&
      (whole == other.isWholeRelation());
  }
  
  @Override
  public int hashCode()
  {
    return Objects.hash(from.getPatchId(), to.getPatchId(),
      String.valueOf(whole));
  }
}
