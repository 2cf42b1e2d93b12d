/*
 * Keeps and draws a movable crosshair over an SvgViewer's area. The constructor centres it, the
 * four direction flags are set from outside, and each update() call moves it by stepX/stepY and
 * then by 2 more pixels near the edges. drawCrosshair paints it at the current centre. Moves that
 * would cross an edge are skipped, so the centre stays between 0 and the width or height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Crosshair {
   private SvgViewer screen;
   public int centerX;
   public int centerY;
   public boolean visible = true;
   public int stepX;
   public int stepY;
   public boolean movingUp = false;
   public boolean movingDown = false;
   public boolean movingLeft = false;
   public boolean movingRight = false;

   public Crosshair(SvgViewer screen) {
      super();
      this.screen = screen;
      this.centerX = screen.getWidth() / 2;
      this.centerY = screen.getHeight() / 2;
      this.stepX = 3;
      this.stepY = 3;
   }

   /**
    * Draws four arms, each running from 3 to 10 pixels out from the centre, so the middle stays
    * open. Each arm is a black line with a white line one pixel to each side of it.
    */
   public final void drawCrosshair(Graphics g) {
      g.setColor(0xffffff);
      g.drawLine(this.centerX - 1, this.centerY - 10, this.centerX - 1, this.centerY - 3);
      g.drawLine(this.centerX - 1, this.centerY + 10, this.centerX - 1, this.centerY + 3);
      g.drawLine(this.centerX - 10, this.centerY - 1, this.centerX - 3, this.centerY - 1);
      g.drawLine(this.centerX + 10, this.centerY - 1, this.centerX + 3, this.centerY - 1);
      g.drawLine(this.centerX + 1, this.centerY - 10, this.centerX + 1, this.centerY - 3);
      g.drawLine(this.centerX + 1, this.centerY + 10, this.centerX + 1, this.centerY + 3);
      g.drawLine(this.centerX - 10, this.centerY + 1, this.centerX - 3, this.centerY + 1);
      g.drawLine(this.centerX + 10, this.centerY + 1, this.centerX + 3, this.centerY + 1);
      g.setColor(0);
      g.drawLine(this.centerX, this.centerY - 10, this.centerX, this.centerY - 3);
      g.drawLine(this.centerX, this.centerY + 10, this.centerX, this.centerY + 3);
      g.drawLine(this.centerX - 10, this.centerY, this.centerX - 3, this.centerY);
      g.drawLine(this.centerX + 10, this.centerY, this.centerX + 3, this.centerY);
   }

   /**
    * Up wins over down, and left over right, when both flags are set. A step is taken only if it
    * fits whole: with stepY 3 and centerY 2, the move up is skipped rather than clamped, so the
    * crosshair can stop up to 2 pixels short of an edge.
    */
   private void moveByStep() {
      if (this.movingUp) {
         if (this.centerY >= this.stepY)
            this.centerY -= this.stepY;
      } else if (this.movingDown && this.screen.getHeight() - this.centerY >= this.stepY) {
         this.centerY += this.stepY;
      }

      if (this.movingLeft) {
         if (this.centerX >= this.stepX)
            this.centerX -= this.stepX;
      } else if (this.movingRight && this.screen.getWidth() - this.centerX >= this.stepX) {
         this.centerX += this.stepX;
      }
   }

   // extra movement while the crosshair is in the outer quarter of the screen and 2 pixels of room are left
   private void moveSlowly() {
      if (this.movingUp) {
         // For example, on a 200-pixel-high screen this applies only below centerY 50 going up or
         // above 150 going down. There each update moves 5 pixels instead of 3.
         if (this.centerY < this.screen.getHeight() / 4 && this.centerY >= 2)
            this.centerY -= 2;
      } else if (this.movingDown && this.centerY > 3 * this.screen.getHeight() / 4 && this.screen.getHeight() - this.centerY >= 2) {
         this.centerY += 2;
      }

      if (this.movingLeft) {
         if (this.centerX < this.screen.getWidth() / 4 && this.centerX >= 2)
            this.centerX -= 2;
      } else if (this.movingRight && this.centerX > 3 * this.screen.getWidth() / 4 && this.screen.getWidth() - this.centerX >= 2) {
         this.centerX += 2;
      }
   }

   /**
    * Returns 0 and leaves the position alone while hidden, otherwise moves and returns 1. The step
    * move runs first, so the edge-zone test sees the already stepped position.
    */
   public final int update() {
      if (!this.visible)
         return 0;
      this.moveByStep();
      this.moveSlowly();
      return 1;
   }
}
