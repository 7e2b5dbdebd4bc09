/*
 * Collects the relations one patch has to other patches, sorted into eleven categories such as
 * supersets, subsets, betters, worses, duplicates, conflicts and several PSU kinds. Each category
 * stays null until its protected add method first runs, and every getter turns null into one
 * shared empty list, so callers never see null. Query methods scan a category for a relation whose
 * target equals a given patch. The whole and single filters split supersets, subsets and conflicts
 * by the composite state of both ends and by each relation's whole flag. Conflicts alone live in a
 * hash set, so equal conflict relations are stored once.
 */
package oracle.opatch.conflicttextualinterpreter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public final class NPatchRelations
{
  /**
   * Each list is created on first add; ArrayList keeps insertion order and accepts the same
   * relation twice.
   */
  private ArrayList<NPatchRelation> supersets = null,
    subsets = null, betters = null, worses = null,
    duplicates = null, higherPSUs = null,
    lowerPSUs = null, subsetPSU = null,
    supersetPSU = null, invalidPSU = null;
  /**
   * A HashSet, so a conflict equal to one already held (same from id, to id and whole flag) is
   * dropped on add.
   */
  private HashSet<NPatchRelation> conflicts = null;

  /**
   * One instance handed out for every category that was never filled; it is not read-only, so
   * anything added through it shows up in all such categories.
   */
  private ArrayList<NPatchRelation> empty = new ArrayList<NPatchRelation>();

  public NPatchRelations()
  {    
  }

  /**
   * Copies each category of otherRels into fresh relation objects built from the same patches and
   * definition, while the patch objects themselves are shared. The three-argument constructor
   * leaves each copy's whole flag false, so conflicts that differ only in that flag merge into one
   * in the copied set.
   */
  public NPatchRelations (NPatchRelations otherRels)
  {
    if (otherRels.getSupersets().size() > 0)
    {
      for (NPatchRelation rel : otherRels.getSupersets())
      {
        this.addSuperset(new NPatchRelation(rel.from(), rel.to(), rel.getDef()));
      } 
    } 
    if (otherRels.getSubsets().size() > 0)
    {
     for (NPatchRelation rel : otherRels.getSubsets())
     {
       this.addSubset(new NPatchRelation(rel.from(), rel.to(), rel.getDef()));
     }
    }
    if (otherRels.getBetters().size() > 0)
    {
      for (NPatchRelation rel : otherRels.getBetters())
      {
        this.addBetter(new NPatchRelation(rel.from(), rel.to(), rel.getDef()));
      }
    }
    if(otherRels.getWorses().size() > 0)
    { 
      for (NPatchRelation rel : otherRels.getWorses())
      {
        this.addWorse(new NPatchRelation(rel.from(), rel.to(), rel.getDef()));
      }
    } 
    if (otherRels.getDuplicates().size() > 0)
    {
      for (NPatchRelation rel : otherRels.getDuplicates())
      {
        this.addDuplicate(new NPatchRelation(rel.from(), rel.to(), rel.getDef()));
      }
    }    
     if (otherRels.getHigherPSUs().size() > 0)
     {
      for (NPatchRelation rel : otherRels.getHigherPSUs())
      {
        this.addHigherPSU(new NPatchRelation(rel.from(), rel.to(), rel.getDef()));
      }
     }
     if (otherRels.getLowerPSUs().size() > 0)
     {
      for (NPatchRelation rel : otherRels.getLowerPSUs())
      {
        this.addLowerPSU(new NPatchRelation(rel.from(), rel.to(), rel.getDef()));
      }
     }
     if (otherRels.getConflicts().size() > 0)
     {
      for (NPatchRelation rel : otherRels.getConflicts())
      {
        this.addConflict(new NPatchRelation(rel.from(), rel.to(), rel.getDef()));
      }
     }
     if (otherRels.getSubsetPSU().size() > 0)
     {
      for (NPatchRelation rel : otherRels.getSubsetPSU())
      {
        this.addSubsetPSU(new NPatchRelation(rel.from(), rel.to(), rel.getDef()));
      }
     }
     if (otherRels.getSupersetPSU().size() > 0)
     {
      for (NPatchRelation rel : otherRels.getSupersetPSU())
      {
        this.addSupersetPSU(new NPatchRelation(rel.from(), rel.to(), rel.getDef()));
      }
     }
     if (otherRels.getInvalidPSU().size() > 0)
     {
      for (NPatchRelation rel : otherRels.getInvalidPSU())
      {
        this.addInvalidPSU(new NPatchRelation(rel.from(), rel.to(), rel.getDef()));
      }
     }
     
  }


  /**
   * Creates the list on first use, then appends without checking for an equal relation already
   * present.
   */
  protected void addSuperset(NPatchRelation newRel)
  {
    if (supersets == null)
    {
      supersets = new ArrayList<NPatchRelation>();
    }
    supersets.add(newRel);
  }

  protected void addSubset(NPatchRelation newRel)
  {
    if (subsets == null)
    {
      subsets = new ArrayList<NPatchRelation>();
    }
    subsets.add(newRel);
  }

  protected void addHigherPSU(NPatchRelation newRel)
  {
    if (higherPSUs == null)
    {
      higherPSUs = new ArrayList<NPatchRelation>();
    }
    higherPSUs.add(newRel);
  }

  protected void addLowerPSU(NPatchRelation newRel)
  {
    if (lowerPSUs == null)
    {
      lowerPSUs = new ArrayList<NPatchRelation>();
    }
    lowerPSUs.add(newRel);
  }

  protected void addWorse(NPatchRelation newRel)
  {
    if (worses == null)
    {
      worses = new ArrayList<NPatchRelation>();
    }
    worses.add(newRel);
  }

  protected void addBetter(NPatchRelation newRel)
  {
    if (betters == null)
    {
      betters = new ArrayList<NPatchRelation>();
    }
    betters.add(newRel);
  }

  protected void addDuplicate(NPatchRelation newRel)
  {
    if (duplicates == null)
    {
      duplicates = new ArrayList<NPatchRelation>();
    }
    duplicates.add(newRel);
  }

  /**
   * Unlike the other add methods, this one ignores a relation equal to one already stored.
   */
  protected void addConflict(NPatchRelation newRel)
  {
    if (conflicts == null)
    {
      conflicts = new HashSet<NPatchRelation>();
    }
    conflicts.add(newRel);
  }
  
  protected void addSubsetPSU(NPatchRelation newRel)
  {
    if (subsetPSU == null)
    {
      subsetPSU = new ArrayList<NPatchRelation>();
    }
    subsetPSU.add(newRel);
  }
  
  protected void addSupersetPSU(NPatchRelation newRel)
  {
    if (supersetPSU == null)
    {
      supersetPSU = new ArrayList<NPatchRelation>();
    }
    supersetPSU.add(newRel);
  }
  
  protected void addInvalidPSU(NPatchRelation newRel)
  {
    if (invalidPSU == null)
    {
      invalidPSU = new ArrayList<NPatchRelation>();
    }
    invalidPSU.add(newRel);
  }

  /**
   * Returns true once any better relation's target equals whichPatch by IPatch's equals; the
   * source side is not compared, and a category that was never filled gives false.
   */
  public boolean isBetterOf(IPatch whichPatch)
  {
    if (betters != null)
    {
      for (NPatchRelation rel : betters)
      {
        if (rel.to().equals(whichPatch))
        {
          return true;
        }
      }
    }
    return false;
  }

  public boolean isWorseOf(IPatch whichPatch)
  {
    if (worses != null)
    {
      for (NPatchRelation rel : worses)
      {
        if (rel.to().equals(whichPatch))
        {
          return true;
        }
      }
    }
    return false;
  } 

  /**
   * Iterates the hash set, so the scan order is unspecified, but only the yes/no result is
   * returned.
   */
  public boolean isConflictOf(IPatch whichPatch)
  {
    if (conflicts != null)
    {
      for (NPatchRelation rel : conflicts)
      {
        if (rel.to().equals(whichPatch))
        {
          return true;
        }
      }
    }
    return false;
  }

   public boolean isSupersetOf(IPatch whichPatch)
  {
    if (supersets != null)
    {
      for (NPatchRelation rel : supersets)
      {
        if (rel.to().equals(whichPatch))
        {
          return true;
        }
      }
    }
    return false;
  } 

  public boolean isSubsetOf(IPatch whichPatch)
  {
    if (subsets != null)
    {
      for (NPatchRelation rel : subsets)
      {
        if (rel.to().equals(whichPatch))
        {
          return true;
        }
      }
    }
    return false;
  } 

  public boolean isDuplicateOf(IPatch whichPatch)
  {
    if (duplicates != null)
    {
      for (NPatchRelation rel : duplicates)
      {
        if (rel.to().equals(whichPatch))
        {
          return true;
        }
      }
    }
    return false;
  }

  // returns true if patches has any generic relation like subset, superset,
  // better, worse, duplicate etc., but not a conflict. 
  public boolean isGenericRelation(IPatch whichPatch)
  {
    // Checks the categories in this order and stops at the first hit; conflicts and all PSU
    // categories are never consulted.
    return (isSubsetOf(whichPatch) || isSupersetOf(whichPatch) || 
        isBetterOf(whichPatch)  || isWorseOf(whichPatch)  || 
        isDuplicateOf(whichPatch));
  }   

  /**
   * Returns the live list, so callers see later additions and their own changes write back into
   * this object.
   */
  public Collection<NPatchRelation> getSupersets()
  {
    return (supersets == null ? empty : supersets);
  }

  public Collection<NPatchRelation> getSubsets()
  {
    return (subsets == null ? empty : subsets);
  }

  public Collection<NPatchRelation> getDuplicates()
  {
    return (duplicates == null ? empty : duplicates);
  }

  public Collection<NPatchRelation> getConflicts()
  {
    return (conflicts == null ? empty : conflicts);
  }

  public Collection<NPatchRelation> getWorses()
  {
    return (worses == null ? empty : worses);
  }

  public Collection<NPatchRelation> getBetters()
  {
    return (betters == null ? empty : betters);
  }

  public Collection<NPatchRelation> getHigherPSUs()
  {
    return (higherPSUs == null ? empty : higherPSUs);
  }

  public Collection<NPatchRelation> getLowerPSUs()
  {
    return (lowerPSUs == null ? empty : lowerPSUs);
  }
 
  public Collection<NPatchRelation> getSubsetPSU()
  {
    return (subsetPSU == null ? empty : subsetPSU);
  }
  
  public Collection<NPatchRelation> getSupersetPSU()
  {
    return (supersetPSU == null ? empty : supersetPSU);
  }
  
  public Collection<NPatchRelation> getInvalidPSU()
  {
    return (invalidPSU == null ? empty : invalidPSU);
  }
  
  /**
   * True only when all eleven categories are empty, checked through the getters so unset lists
   * count as empty.
   */
  public boolean isEmpty()
  {
    return getConflicts().isEmpty() && getDuplicates().isEmpty() && 
    getSubsets().isEmpty() && getSupersets().isEmpty() && getBetters().isEmpty() &&
    getWorses().isEmpty() && getHigherPSUs().isEmpty() && getLowerPSUs().isEmpty() &&
    getSubsetPSU().isEmpty() && getSupersetPSU().isEmpty() && getInvalidPSU().isEmpty();
  }
 
  /**
   * A relation counts as whole when neither end is composite, or when at least one end is
   * composite and the whole flag is set. For example, a composite source with a plain target and
   * the flag false is left out. Returns a new list, or the shared empty one when nothing was ever
   * added.
   */
  public Collection<NPatchRelation> getWholeSupersets() 
  {
    if(supersets == null)
      return empty;
    Collection<NPatchRelation> wholesupersets = new ArrayList<>();
    for(NPatchRelation rel : supersets)
    {
      IPatch from = rel.from();
      IPatch to = rel.to();
      if(!from.isComposite() && !to.isComposite())
        wholesupersets.add(rel);
      else if(rel.isWholeRelation()) //if either of them is composite
        wholesupersets.add(rel);
    }
    return wholesupersets;
  }
  
  /**
   * Applies the same whole rule as getWholeSupersets to the subsets.
   */
  public Collection<NPatchRelation> getWholeSubsets() 
  {
    if(subsets == null)
      return empty;
    Collection<NPatchRelation> wholesubsets = new ArrayList<>();
    for(NPatchRelation rel : subsets)
    {
      IPatch from = rel.from();
      IPatch to = rel.to();
      if(!from.isComposite() && !to.isComposite())
        wholesubsets.add(rel);
      else if(rel.isWholeRelation()) //if either of them is composite
        wholesubsets.add(rel);
    }
    return wholesubsets;
  }
  
  /**
   * Adds one case beyond the superset rule: when both ends are composite, the conflict counts as
   * whole even with the flag false. E.g. plain-to-plain with the flag false is included,
   * composite-to-composite with the flag false is included, and composite-to-plain with the flag
   * false is left out.
   */
  public Collection<NPatchRelation> getWholeConflicts()
  {
    if(conflicts == null)
      return empty;
    Collection<NPatchRelation> wholeconflicts = new ArrayList<>();
    for(NPatchRelation rel : conflicts)
    {
      IPatch from = rel.from();
      IPatch to = rel.to();
      if(!from.isComposite() && !to.isComposite())
        wholeconflicts.add(rel);
      else
      {
        if(from.isComposite() && to.isComposite())
          wholeconflicts.add(rel);     
        else if(rel.isWholeRelation())
          wholeconflicts.add(rel);
      }
    }
    return wholeconflicts;
  }
  
  /**
   * Filters by the whole flag alone and ignores composite state; together with getSingleConflicts
   * it splits the conflicts into two disjoint parts.
   */
  public Collection<NPatchRelation> getWholeCompositeConflicts()
  {
    if(conflicts == null)
      return empty;
    Collection<NPatchRelation> wholeconflicts = new ArrayList<>();
    for(NPatchRelation rel : conflicts)
    {
      if(rel.isWholeRelation())
        wholeconflicts.add(rel);   
    }
    return wholeconflicts;
  }

  /**
   * Returns conflicts whose whole flag is false, whether or not either end is composite, so a
   * plain-to-plain conflict appears here and also in getWholeConflicts.
   */
  public Collection<NPatchRelation> getSingleConflicts()
  {
    if(conflicts == null)
      return empty;
    Collection<NPatchRelation> singleconflicts = new ArrayList<>();
    for(NPatchRelation rel : conflicts)
    {
      if(!rel.isWholeRelation())
        singleconflicts.add(rel);
    }
    return singleconflicts;
  }
  
  /**
   * Flag-only filter like getWholeCompositeConflicts; getSingleSubsets returns the rest.
   */
  public Collection<NPatchRelation> getWholeCompositeSubsets()
  {
    if(subsets == null)
      return empty;
    Collection<NPatchRelation> wholesubsets = new ArrayList<>();
    for(NPatchRelation rel : subsets)
    {
      if(rel.isWholeRelation())
        wholesubsets.add(rel);   
    }
    return wholesubsets;
  }
  
  public Collection<NPatchRelation> getSingleSubsets()
  {
    if(subsets == null)
      return empty;
    Collection<NPatchRelation> singlesubsets = new ArrayList<>();
    for(NPatchRelation rel : subsets)
    {
      if(!rel.isWholeRelation())
        singlesubsets.add(rel);
    }
    return singlesubsets;
  }
  
  /**
   * Flag-only filter like getWholeCompositeConflicts; getSingleSupersets returns the rest.
   */
  public Collection<NPatchRelation> getWholeCompositeSupersets()
  {
    if(supersets == null)
      return empty;
    Collection<NPatchRelation> wholeSupersets = new ArrayList<>();
    for(NPatchRelation rel : supersets)
    {
      if(rel.isWholeRelation())
        wholeSupersets.add(rel);
    }
    return wholeSupersets;
  }
  
  public Collection<NPatchRelation> getSingleSupersets()
  {
    if(supersets == null)
      return empty;
    Collection<NPatchRelation> singleSupersets = new ArrayList<>();
    for(NPatchRelation rel : supersets)
    {
      if(!rel.isWholeRelation())
        singleSupersets.add(rel);
    }
    return singleSupersets;
  }
  
  /**
   * Removes at most one conflict whose target equals thecomposite, even if several relations from
   * different sources match.
   */
  public void clearConflict(IPatch thecomposite)
  {
    if(conflicts != null)
    {
      Iterator<NPatchRelation> iterator = conflicts.iterator();
      while(iterator.hasNext())
      {
        NPatchRelation rel = iterator.next();
        if(rel.to().equals(thecomposite))
        {
          // Removing through the set rather than the iterator would make the next iterator.next()
          // throw ConcurrentModificationException, so the loop must break right after.
          conflicts.remove(rel);
          break;
        }
      }
    }
  }
}
